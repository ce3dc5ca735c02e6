/*
 * Immutable row of the favourites table: its id, the topic title and the topic id.
 */
package model;

public class FavoriteItem {
    public final int id;
    public final String title;
    public final int topicId;

    public FavoriteItem(int id, String title, int topicId) {
        this.id = id;
        this.title = title;
        this.topicId = topicId;
    }
}
