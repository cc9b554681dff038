// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity.particle.modifier;

// Changes each particle of a particle system over its life.
public interface IParticleModifier<T> {
}
