package b.c.a.k;

/**
 * Stand-in for a marker interface of the video-cache library (not served); it declares nothing.
 */
public interface b_2 {
}
