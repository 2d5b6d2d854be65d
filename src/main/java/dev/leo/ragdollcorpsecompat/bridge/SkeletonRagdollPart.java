/*
 * Get and set a flag marking a ragdoll part as a skeleton.
 */
package dev.leo.ragdollcorpsecompat.bridge;

public interface SkeletonRagdollPart {

    boolean ragdollCorpseCompat$isSkeleton();

    void ragdollCorpseCompat$setSkeleton(boolean skeleton);
}
