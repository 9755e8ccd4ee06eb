/*
 * Abstract int source whose companion forwards nextInt to the platform's default RandomSource,
 * fetched once when the companion initializes.
 */
package random

import java.io.Serializable
import platform.PlatformSupport

abstract class RandomSource {

    abstract fun nextInt(): Int

    companion object DefaultRandomSource : RandomSource(), Serializable {

        val platformRandom: RandomSource = PlatformSupport.implementation.defaultRandom()

        override fun nextInt(): Int {

            return platformRandom.nextInt()
        }
    }
}
