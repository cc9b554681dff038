// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.opengl.vbo;

// Would manage vertex buffers on the GPU; without GL there is nothing to manage.
public class VertexBufferObjectManager {
}
