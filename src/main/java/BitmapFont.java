import javax.microedition.lcdui.Image;

// A font drawn from one image that holds its characters side by side.
public class BitmapFont {

    Image image;
    String characters; // in the order they stand in the image
    int spacing;

    /**
     * Stores the references as given; nothing here checks that the character string matches the
     * image.
     */
    public BitmapFont(Image image, String characters, int spacing) {
        this.image = image;
        this.characters = characters;
        this.spacing = spacing;
    }
}
