/*
 * Stand-in for the smart-engine native library (libjniidengine), not served here: an empty shared
 * library that build/prepare.sh compiles with the host's gcc, so System.loadLibrary("jniidengine")
 * finds it (java.library.path, set for the tests) and the engine's Java stand-in
 * (com/garretec/id) is reached, whose key check refuses. It defines no native method.
 */
