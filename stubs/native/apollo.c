/* Stand-in for the game engine's native library "apollo": an empty library so that System.loadLibrary succeeds. */
