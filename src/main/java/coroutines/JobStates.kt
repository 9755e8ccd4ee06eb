/*
 * Holds shared marker values for job-state transitions, each tagged with 3, plus Empty instances
 * for the false and true flags.
 */
package coroutines

import app.util.TaggedValue

object JobStates {

  val completingAlready = TaggedValue("COMPLETING_ALREADY", 3)

  val completingWaitingChildren = TaggedValue("COMPLETING_WAITING_CHILDREN", 3)

  val completingRetry = TaggedValue("COMPLETING_RETRY", 3)

  val tooLateToCancel = TaggedValue("TOO_LATE_TO_CANCEL", 3)

  val sealedState = TaggedValue("SEALED", 3)

  val emptyFalse = Empty(false);

  val emptyTrue = Empty(true);


}
