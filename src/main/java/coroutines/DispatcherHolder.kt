package coroutines

object DispatcherHolder {

  /**
   * JvmField exposes this to Java callers as a plain static field rather than a getter.
   */
  @JvmField
  val DefaultDispatcher : DefaultProvider = DefaultProviders.shared;
}
