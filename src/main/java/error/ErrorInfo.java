package error;

import java.io.Serializable;

/**
 * Details that a failure may carry beside its message. The callers hand none on yet.
 */
public class ErrorInfo implements Serializable {
}
