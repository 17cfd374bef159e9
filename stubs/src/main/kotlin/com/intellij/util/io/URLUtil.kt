// Stand-in for the IDE platform's URLUtil: only the members this project calls.
package com.intellij.util.io

import java.net.URLEncoder

object URLUtil {
  // As JavaScript's encodeURIComponent: space is %20; ! ' ( ) ~ stay.
  @JvmStatic fun encodeURIComponent(s: String): String = URLEncoder.encode(s, Charsets.UTF_8)
    .replace("+", "%20").replace("%21", "!").replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~")
}
