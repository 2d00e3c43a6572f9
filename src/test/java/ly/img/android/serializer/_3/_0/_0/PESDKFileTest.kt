/*
 * Tests PESDKFile.getOperation. The test expects the first non-null entry that is an instance of
 * the class, given as either KClass or Java Class, and null when nothing matches.
 */
package ly.img.android.serializer._3._0._0

import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class PESDKFileTest {

  @Suppress("UNCHECKED_CAST")
  @Test
  fun getOperationGivesTheFirstOperationOfTheTypeAndSkipsNullEntries() {
    val first = PESDKFileFilterOperation()
    val file = PESDKFile().apply {
      operations = arrayOf<PESDKFileOperation?>(null, PESDKFileTrimOperation(), first, PESDKFileFilterOperation()) as Array<PESDKFileOperation>
    }

    assertSame(first, file.getOperation(PESDKFileFilterOperation::class))
    assertSame(first, file.getOperation(PESDKFileFilterOperation::class.java))
    // The base class matches the trim operation at index 1, so the leading null entry is skipped.
    assertSame(file.operations[1], file.getOperation(PESDKFileOperation::class.java))
    assertNull(file.getOperation(PESDKFileFocusOperation::class))
  }
}
