/**
 * Marks a Paintable as a scene layer without adding any members.
 */
public interface SceneLayer extends Paintable {
}
