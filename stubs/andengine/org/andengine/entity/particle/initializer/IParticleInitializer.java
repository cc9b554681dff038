// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity.particle.initializer;

// Sets up each new particle of a particle system.
public interface IParticleInitializer<T> {
}
