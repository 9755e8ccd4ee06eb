/*
 * An empty Serializable base type for the payload held by RetainedFragment.
 */
package app.ui.fragment;

import java.io.Serializable;

public class SerializableModel implements Serializable {
}
