package com.privalor.basket.particle;

/* 
 * World-to-image transform is applied to each vertex according to its parent StaticImageParticle
 * node.
 */
public final class ParticleVertex {
    public float posX;
    public float posY;
    public float width;
    public float height;
    public float rotation;
    
    public float red = 1;
    public float green = 1;
    public float blue = 1;
    public float alpha = 1;
    
	/**
	 * Slot in the parent's particle array; removeParticle keeps it current after a swap.
	 */
	public int index;
}
