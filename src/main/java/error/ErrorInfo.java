package error;

import java.io.Serializable;

/**
 * Details that a failure may carry beside its message. The code only names this type:
 * SetShelfBookException takes one, and is always handed null.
 */
public class ErrorInfo implements Serializable {
}
