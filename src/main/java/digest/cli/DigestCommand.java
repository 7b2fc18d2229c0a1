package digest.cli;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.MessageDigestAlgorithms;

/**
 * Command line digest tool.
 * <p>
 * The first argument is the algorithm name (or "ALL" / "*" for every available algorithm),
 * the remaining arguments are files, directories or strings. Without further arguments
 * the digest of standard input is printed.
 * </p>
 */
public class DigestCommand {

    /**
     * Runs the command with the given arguments.
     *
     * @param argv The string array with the arguments.
     * @throws IOException Thrown when reading an input fails.
     */
    public static void main(final String[] argv) throws IOException {
        new DigestCommand(argv).run();
    }

    /**
     * The algorithm or algorithm stem to calculate the digest.
     */
    private final String algorithm;

    /**
     * The command line arguments.
     */
    private final String[] args;

    /**
     * The file or directory names, or strings.
     */
    private final String[] files;

    /**
     * Standard input read once, when it is digested with several algorithms.
     */
    private byte[] inputBytes;

    /**
     * Normal constructor using command line arguments.
     * <p>
     * This constructor saves the command line arguments in {@code args}, takes the first one
     * as the algorithm and the remaining ones as inputs.
     * </p>
     *
     * @param args Command line arguments containing the algorithm and file and directory names
     */
    private DigestCommand(final String[] args) {
        if (args == null) {
            throw new IllegalArgumentException("args");
        }
        if (args.length == 0) {
            // Zero arguments means there is no algorithm, so the usage text is carried in the
            // exception message.
            throw new IllegalArgumentException(String.format("Usage: java %s [algorithm] [FILE|DIRECTORY|string] ...", DigestCommand.class.getName()));
        }
        this.args = args;
        algorithm = args[0];
        // With only the algorithm given, files stays null, and processInputs then reads standard
        // input.
        if (args.length <= 1) {
            files = null;
        } else {
            files = new String[args.length - 1];
            System.arraycopy(args, 1, files, 0, files.length);
        }
    }

    private void printDigest(final String algorithmStem, final byte[] digest) {
        printDigestWithName(algorithmStem, digest, null);
    }

    private void printDigestWithName(final String algorithmStem, final byte[] digest, final String name) {
        // Prints the stem, then the hex digest, then two spaces and the name when there is one.
        // For example, stem "SHA-256 " and name "a.txt" give "SHA-256 <hex>  a.txt".
        System.out.println(algorithmStem + Hex.encodeHexString(digest) + (name != null ? "  " + name : ""));
    }

    private void run() throws IOException {
        if (algorithm.equalsIgnoreCase("ALL") || algorithm.equals("*")) {
            processAllAlgorithms(MessageDigestAlgorithms.values());
        } else {
            // Try algorithm as unstemmed base name.
            MessageDigest messageDigest = DigestUtils.getDigest(algorithm, null);
            if (messageDigest != null) {
                processInputs("", messageDigest);
            } else {
                // Try algorithm as upper case base name.
                messageDigest = DigestUtils.getDigest(algorithm.toUpperCase(Locale.ROOT));
                processInputs("", messageDigest);
            }
        }
    }

    /**
     * Processes all inputs with the digest of the given algorithm, printing the given stem before each digest.
     */
    private void digestWithAlgorithm(final String algorithmStem, final String digestAlgorithm) throws IOException {
        processInputs(algorithmStem, DigestUtils.getDigest(digestAlgorithm));
    }

    /**
     * Processes regular files, directories and non-existent files as strings; reads standard input
     * when there are no inputs.
     */
    private void processInputs(final String algorithmStem, final MessageDigest messageDigest) throws IOException {
        // Only the algorithm was given, so all of standard input is digested.
        if (files == null) {
            printDigest(algorithmStem, inputBytes != null ? DigestUtils.digest(messageDigest, inputBytes)
                : DigestUtils.digest(messageDigest, System.in));
            return;
        }
        for (final String fileName : files) {
            final File file = new File(fileName);
            if (file.isFile()) { // Is it a file?
                printDigestWithName(algorithmStem, DigestUtils.digest(messageDigest, file), fileName);
            } else if (file.isDirectory()) { // Is it a directory?
                // Only the direct regular files are digested, and subdirectories are not entered.
                // listFiles returns null on an I/O error, and that directory is then skipped
                // without output.
                final File[] directoryFiles = file.listFiles();
                if (directoryFiles != null) {
                    processDirectory(algorithmStem, messageDigest, directoryFiles);
                }
            } else {
                // A path that is neither a file nor a directory is digested as the text itself. It
                // is encoded with the platform default charset, so the result can differ between
                // platforms.
                printDigest(algorithmStem, DigestUtils.digest(messageDigest, fileName.getBytes(Charset.defaultCharset())));
            }
        }
    }

    private void processDirectory(final String algorithmStem, final MessageDigest messageDigest, final File[] directoryFiles)
        throws IOException {
        for (final File file : directoryFiles) {
            if (file.isFile()) {
                // Printed with the bare file name, not the directory path.
                printDigestWithName(algorithmStem, DigestUtils.digest(messageDigest, file), file.getName());
            }
        }
    }

    /**
     * Process all algorithms as stem specified in list.
     * <p>
     * This method calls {@link #digestWithAlgorithm(String, String) digestWithAlgorithm(String, String)}
     * for each algorithm of the list that is available.
     * </p>
     */
    private void processAllAlgorithms(final String[] algorithms) throws IOException {
        if (files == null) {
            inputBytes = readStandardInput();
        }
        for (final String algorithm : algorithms) {
            // Unavailable algorithms are skipped silently. Each available one prefixes its output
            // with its name and a space.
            if (DigestUtils.isAvailable(algorithm)) {
                digestWithAlgorithm(algorithm + " ", algorithm);

            }
        }
    }

    private static byte[] readStandardInput() throws IOException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final byte[] chunk = new byte[8192];
        int count;
        while ((count = System.in.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        return buffer.toByteArray();
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        return String.format("%s %s", super.toString(), Arrays.toString(args));
    }

}
