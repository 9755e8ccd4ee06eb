/*
 * Supplies the platform support with a new LocalRandomSource on each createRandom call.
 */
package app.api

import localrandom.LocalRandomSource
import platform.PlatformSupport
import random.RandomSource

open class ApiFactory : PlatformSupport() {
	override fun createRandom(): RandomSource = LocalRandomSource()
}
