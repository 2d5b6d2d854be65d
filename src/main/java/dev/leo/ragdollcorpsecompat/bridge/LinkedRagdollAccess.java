/*
 * Get and set the ragdoll root id linked to a corpse, and read the corpse's age.
 */
package dev.leo.ragdollcorpsecompat.bridge;

import java.util.UUID;

public interface LinkedRagdollAccess {

    UUID ragdollCorpseCompat$getRagdollRootId();

    void ragdollCorpseCompat$setRagdollRootId(UUID id);

    int ragdollCorpseCompat$getCorpseAge();
}
