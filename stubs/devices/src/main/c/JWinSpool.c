/* Stand-in for the native library JWinSpool: jwinspool.JWinSpool does its work in Java, so this library is empty. */
