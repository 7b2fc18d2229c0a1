/* Stand-in for the msaoaidsec native library (MSA OAID SDK), not the vendor's code: an empty
 * library, so that FzApp's System.loadLibrary("msaoaidsec") finds libmsaoaidsec.so. */
