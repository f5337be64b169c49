/*
 * A contract extending z0_2 that exposes a lock property of type l_2.
 */
package sync.contracts

import di.z0_2
import ti.l_2

interface LockSource : z0_2 {
    val lock: l_2
}
