/*
 * Float point with a next link, so vertices can form a singly linked chain.
 */
package com.dratetix.passenger.view.ratingstar;

class VertexF {
    public float x;
    public float y;
    public VertexF next;

    public VertexF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public VertexF() {
    }

}
