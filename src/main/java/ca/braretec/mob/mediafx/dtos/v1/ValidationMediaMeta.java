package ca.braretec.mob.mediafx.dtos.v1;

import ca.braretec.mob.fx.entities.AbstractDto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The validation-media API's answer for a media: {"url": "<stream url>"}.
 */
public class ValidationMediaMeta extends AbstractDto {

    @JsonProperty("url")
    private String mUrl;

    /**
     * @return the media's stream URL
     */
    public String getUrl() {
        return mUrl;
    }
}
