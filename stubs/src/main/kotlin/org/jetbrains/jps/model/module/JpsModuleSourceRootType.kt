// Stand-in for source root type: only the members this project calls.
package org.jetbrains.jps.model.module

interface JpsModuleSourceRootType<P>
