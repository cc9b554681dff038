// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.entity.particle.initializer;

// Each new particle would fall with the earth's gravity.
public class GravityParticleInitializer<T> implements IParticleInitializer<T> {
}
