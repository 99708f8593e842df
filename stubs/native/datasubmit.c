/* Stand-in for the game's libdatasubmit.so: empty, so that MainActivity's System.loadLibrary("datasubmit") succeeds. */
