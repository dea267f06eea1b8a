// Stand-in for Anko's AnkoException (anko-commons is not on this build's class path): the exception IntentLauncher
// throws for an extra of a type an Intent cannot hold.
package org.jetbrains.anko

class AnkoException(message: String = "") : RuntimeException(message)
