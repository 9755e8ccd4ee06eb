/*
 * Base fragment type for screens placed in an AdapterHost's main container.
 */
package app.drawer;

import base.BaseFragment;

public abstract class DrawerFragment<A extends AdapterHost<?>> extends BaseFragment<A> {
}
