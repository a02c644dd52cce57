package unnamed;

// One pooled thing of the run: a bullet, enemy, item or effect, at world coordinates
final class GameObject
{
    boolean active;
    int x;
    int y;
    int vx;
    int vy;
    int type;
    // A bullet's enemy, as its index, or -1.
    int target;
    int frame;

    static GameObject[] pool(final int size) {
        final GameObject[] objects = new GameObject[size];
        for (int i = 0; i < size; ++i) {
            objects[i] = new GameObject();
        }
        return objects;
    }

    // The first inactive object of the pool, made active, or null when all are in use.
    static GameObject take(final GameObject[] objects) {
        for (int i = 0; i < objects.length; ++i) {
            if (!objects[i].active) {
                objects[i].active = true;
                objects[i].frame = 0;
                return objects[i];
            }
        }
        return null;
    }
}
