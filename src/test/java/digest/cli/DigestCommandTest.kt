/*
 * Calls DigestCommand.main in the same process and checks its printed lines against digests worked
 * out here with MessageDigest. For a file, a line is the hex digest, then two spaces, then the
 * name. With ALL, the algorithm name comes first. An argument that is not a file is digested as
 * text. An algorithm with no inputs digests standard input. Calling it with no arguments throws,
 * with a usage message.
 */
package digest.cli

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.security.MessageDigest

class DigestCommandTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun run(vararg args: String): List<String> {
        val out = ByteArrayOutputStream()
        val old = System.out
        // Output is captured as UTF-8, and System.out is put back in finally, so a run that
        // throws, as in the failure test, still restores it.
        System.setOut(PrintStream(out, true, "UTF-8"))
        try {
            DigestCommand.main(arrayOf(*args))
        } finally {
            System.setOut(old)
        }
        return out.toString("UTF-8").lines().filter { it.isNotEmpty() }
    }

    /**
     * On a Byte, %02x adds 256 to a negative value, so -1 prints as ff and every byte gives
     * exactly two digits.
     */
    private fun sha256(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    @Test
    fun digestsAFileByNameAndAnyOtherArgumentAsText() {
        val file = folder.newFile("wallpaper.txt").apply { writeText("a wallpaper\n") }
        val lines = run("sha-256", file.path, "abc")
        assertEquals(listOf(sha256(file.readBytes()) + "  " + file.path,
            "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"), lines)
    }

    @Test
    fun allAlgorithmsNameEachLineAndADirectoryGivesItsFilesByBareName() {
        val dir = folder.newFolder("pics")
        dir.resolve("one.txt").writeText("1")
        dir.resolve("sub").mkdir()
        val lines = run("ALL", dir.path)
        assertTrue(lines.size > 3)
        // Every line names one.txt, so the sub folder yields no line, and files appear by bare
        // name rather than by path.
        assertTrue(lines.all { it.endsWith("  one.txt") })
        assertTrue(lines.contains("SHA-256 " + sha256("1".toByteArray()) + "  one.txt"))
    }

    @Test
    fun allAlgorithmsEachDigestTheWholeStandardInput() {
        val old = System.`in`
        System.setIn("abc".byteInputStream())
        val lines = try { run("ALL") } finally { System.setIn(old) }
        assertTrue(lines.contains("SHA-256 ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"))
    }

    @Test
    fun noArgumentsOrAnUnknownAlgorithmFail() {
        val usage = assertThrows(IllegalArgumentException::class.java) { run() }
        assertTrue(usage.message!!.startsWith("Usage: java digest.cli.DigestCommand"))
        assertThrows(IllegalArgumentException::class.java) { run("NO-SUCH-DIGEST", "abc") }
    }
}
