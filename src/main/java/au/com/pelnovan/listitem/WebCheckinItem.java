/*
 * Plain bean for one link entry: a display name, a page url, an image reference and an s3Url.
 * Every field starts null and is filled only through its setter.
 */
package au.com.pelnovan.listitem;

/**
 * A web check-in or useful link entry: its name, page url and image.
 */
public class WebCheckinItem {

    private String name;
    private String url;
    private String image;
    private String s3Url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getS3Url() {
        return s3Url;
    }

    public void setS3Url(String s3Url) {
        this.s3Url = s3Url;
    }
}
