/*
 * Declares a class with one shared instance built from two character variants.
 */
package app.ui2

class TaiwanVariants(variantSot: String?, variantSimp: String?) {

  companion object {

    @JvmField
    val TAIWAN_VARIANT = TaiwanVariants("台", "臺")
  }

}
