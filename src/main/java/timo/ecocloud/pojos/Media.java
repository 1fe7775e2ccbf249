package timo.ecocloud.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the media API: the patient's image addresses, without scheme.
 */
public class Media {
    @SerializedName("image_list")
    private List<String> imageList;

    public List<String> getImageList() {
        return imageList;
    }

    /**
     * One image of the picker grid and whether the user chose it.
     */
    public static class MediaToBeChosen {
        private String image;
        private boolean selected;

        public MediaToBeChosen(String image, boolean selected) {
            this.image = image;
            this.selected = selected;
        }

        public String getImage() {
            return image;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
