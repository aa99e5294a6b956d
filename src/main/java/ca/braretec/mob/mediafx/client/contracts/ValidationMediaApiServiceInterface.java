package ca.braretec.mob.mediafx.client.contracts;

import ca.braretec.mob.mediafx.dtos.v1.ValidationMediaMeta;
import ca.braretec.mob.mediafx.errors.MediaFxException;

/**
 * The validation-media API: where a media can be played from.
 */
public interface ValidationMediaApiServiceInterface {

    /**
     * @param mediaType "ondemand", "ondemandaudio", "live", "liveaudio" or "icirdi"
     * @param mediaId the media's id
     * @throws MediaFxException for an unsupported type or a request that fails
     */
    ValidationMediaMeta getMediaMeta(String mediaType, String mediaId) throws MediaFxException;
}
