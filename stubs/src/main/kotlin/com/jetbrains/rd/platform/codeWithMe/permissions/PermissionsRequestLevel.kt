// Stand-in for the rd platform's permission levels: only the members this project calls.
package com.jetbrains.rd.platform.codeWithMe.permissions

enum class PermissionsRequestLevel { READ_ONLY, FULL_ACCESS }
