/* Stand-in for the crash reporter's libbreakpad.so: empty, so that MainActivity's System.loadLibrary("breakpad") succeeds. */
