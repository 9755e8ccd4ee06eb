/*
 * Supplies RandomBase with a Random taken from a RandomStorage created at construction.
 */
package random

import java.util.Random

class RandomProvider : RandomBase() {

  private val implStorage: RandomStorage

  override fun getRandom(): Random {

    return implStorage.get() as Random
  }

  init {
    implStorage = RandomStorage()
  }
}
