/*
 * Parses a JSON lineup listing into one ContentValues row per playable item, in the generic dataN
 * columns also used by the lineup table. parse walks the items array, drops any item whose content
 * type id or classification tag is not accepted, and derives a per-type item id and play source.
 * For type 14 video items the summary is itself JSON and goes through parseSummary, which for
 * video delegates to getMediaData. getMediaData also writes media ids into Paper storage, and
 * parse sets an app-wide live-event flag, so both carry state beyond the returned rows.
 * getBackupVideo reads the same medias layout but keeps only non-primary entries.
 */
package ca.cyletra.android.data.handler;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;

import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.data.BaseFeedHandler;
import ca.cyletra.android.utils.Constants;
import ca.cyletra.android.utils.LogUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NeuroHandler {

    /**
     * Parses a lineup item listing.
     */
    public static final class LineupItemHandler extends BaseFeedHandler {
        private static final String TAG = LogUtils.formatLogTag(LineupItemHandler.class);

        /**
         * Each KEY_ path is prefixed with "/" to form a JSON Pointer for JsonNode.at. A pointer
         * that does not resolve yields a missing node whose asText() is "", so absent fields
         * become empty strings rather than nulls or exceptions.
         */
        private static final String KEY_ITEMS = "pagedList/items";
        private static final String KEY_ITEM_ID = "id";
        private static final String KEY_ITEM_TITLE = "title";
        private static final String KEY_ITEM_SUMMARY = "summary";
        private static final String KEY_ITEM_KICKER = "kicker";
        /**
         * The nested image path is tried first; when it resolves to "", the flatter path below is
         * stored instead.
         */
        private static final String KEY_ITEM_IMAGE_URL =
                "summaryMultimediaItem/summaryMultimediaItem/concreteImages/0/mediaLink/href";
        private static final String KEY_ITEM_IMAGE_URL_ALT =
                "summaryMultimediaItem/concreteImages/0/mediaLink/href";  //Fallback image path
        private static final String KEY_ITEM_TYPE_ID = "contentType/id";
        private static final String KEY_ITEM_TYPE = "contentType/name";
        private static final String KEY_ITEM_CLASSIFICATION_TAG =
                "primaryClassificationTag/id";
        private static final String KEY_ITEM_CONTENTTYPECLASSIFICATION_TAG =
                "contentTypeClassificationTag/id";
        private static final String KEY_ITEM_GENRE = "customTags";
        private static final String KEY_LINEUP_TITLE = "title";

        /*
            NEURO CONTENT TYPES
        */
        private static final String AUDIO_FP_CONTENT_TYPE = "53";
        private static final String AD_HOC_CONTENT_TYPE = "14";
        private static final String AUDIO_LIVE_CONTENT_TYPE = "13";
        private static final String AUDIO_LIVE_CONTENT_TYPE_2 = "12";
        private static final String AUDIO_WEBRADIO_CONTENT_TYPE = "38";
        private static final String MEDIANET_CONTENT_TYPE = "1";


        /**
         * Items whose contentType id is not in this set are skipped before any field is read, so
         * they produce no row and no log line.
         */
        private static final Set<String> SUPPORTED_CONTENT_TYPE_IDS = new HashSet<>(Arrays.asList(
                AUDIO_FP_CONTENT_TYPE,
                AUDIO_LIVE_CONTENT_TYPE,
                AUDIO_LIVE_CONTENT_TYPE_2,
                AUDIO_WEBRADIO_CONTENT_TYPE,
                AD_HOC_CONTENT_TYPE,
                MEDIANET_CONTENT_TYPE
        ));

        /**
         * These source strings go into column data5, and parseSummary compares its mediaType
         * argument against them.
         */
        public static final String FP_SOURCE = "ON_DEMAND_FP_AUDIO";
        public static final String LIVE_RADIO_SOURCE = "LIVE_AUDIO";
        public static final String WEB_RADIO_SOURCE = "ON_DEMAND_AUDIO";
        public static final String FP_INTEGRAL_SOURCE = "53";
        public static final String FP_PRIMEUR_SOURCE = "59";
        public static final String ON_DEMAND_VIDEO_SOURCE = "ON_DEMAND_VIDEO";
        public static final String LIVE_VIDEO_SOURCE = "LIVE_VIDEO";
        public static final String YOUTUBE_LIVE_SOURCE = "YOUTUBE_LIVE_VIDEO";
        public static final String YOUTUBE_SOURCE = "YOUTUBE_VIDEO";


        /**
         * Returns the accepted rows in feed order, an empty list when the items array is absent or
         * empty, and null when the JSON cannot be parsed, so callers must handle both cases. The
         * contentId argument is stored unchanged in data1 of every row.
         */
        @Override
        public ArrayList<ContentValues> parse(String jsonString, String contentId) {
            // The paragraph tags are stripped from the raw text before parsing, so they are also
            // gone from the summaries of type 14 items, which are parsed again as JSON later.
            jsonString = jsonString.replace("<p>", "").replace("</p>", "");
            ObjectMapper mapper = new ObjectMapper();
            try {
                ArrayList<ContentValues> cvs = new ArrayList<>();
                JsonNode itemListNode = mapper.readTree(jsonString);
                // The lineup title is read once from the root and copied into data2 of every row.
                String lineupTitle = itemListNode.at("/" + KEY_LINEUP_TITLE).asText();
                // elements() on a missing node returns an empty iterator, so a feed without
                // pagedList/items returns an empty list.
                Iterator<JsonNode> i = itemListNode.at("/" + KEY_ITEMS).elements();
                String contentTypeClassificationTag = "";
                    while (i.hasNext()) {
                        //Local variable to identify unsupported contentTypeClassificationTag
                        //Used to determine if we should parse the node
                        boolean unsupportedContentClassificationTag = false;
                        JsonNode item = i.next();
                        ContentValues itemCv = new ContentValues();
                        String source = "";
                        String itemType = item.at("/" + KEY_ITEM_TYPE_ID).asText();
                        // Only parse supported content types
                        if (SUPPORTED_CONTENT_TYPE_IDS.contains(itemType)) {
                                // Default id and summary, overwritten by the per-type branches
                                // below when those need a different value.
                                String itemId = item.at("/" + KEY_ITEM_ID).asText();
                                String summary = item.at("/" + KEY_ITEM_SUMMARY).asText();

                                Log.d(TAG, "Test Summary: " +summary);
                                switch (itemType) {
                                    case AD_HOC_CONTENT_TYPE:
                                    case MEDIANET_CONTENT_TYPE:
                                       // Types 14 and 1 are accepted only when their
                                       // contentTypeClassificationTag id is one of the two values
                                       // in the set below; any other tag marks the item as
                                       // unsupported and it is dropped.
                                       contentTypeClassificationTag =
                                            item.at("/" + KEY_ITEM_CONTENTTYPECLASSIFICATION_TAG).asText();
                                        //Content classification tags to parse (live video, on demand video)
                                        Set<String> SUPPORTED_CONTENT_CLASSIFICATION_TAG = new HashSet<>(Arrays.asList(
                                                "1000010",
                                                "1000003"
                                        ));

                                       //Do not parse unsupported content classification tag
                                       if (SUPPORTED_CONTENT_CLASSIFICATION_TAG.contains(contentTypeClassificationTag)) {
                                           //For items this is the mediaId
                                            if (itemType.equalsIgnoreCase("1")) {
                                                // A type 1 id with exactly one '-' keeps only the
                                                // part after it, so "abc-42" becomes "42"; an id
                                                // with no dash or with several dashes, such as
                                                // "a-b-c", is kept whole.
                                                String idArray[] = itemId.split("-");
                                                if(idArray.length == 2) {
                                                    itemId = idArray[1];
                                                }

                                               /*
                                               *  map the medianet classification tag to the live or on demand video source
                                               */
                                               if (contentTypeClassificationTag.equalsIgnoreCase("1000010")) {
                                                    // For type 1 the tag alone picks the source: 1000010
                                                    // gives LIVE_VIDEO, and the only other accepted tag
                                                    // gives ON_DEMAND_VIDEO. The summary stays the raw
                                                    // text.
                                                    source = "LIVE_VIDEO";
                                                } else {
                                                    source = "ON_DEMAND_VIDEO";
                                                }
                                            } else {
                                               /*
                                               * For playlist ("lineups") live video is modeled different from the
                                               * other content sources, so cannot use the same code path to extract
                                               * id and mediaSource
                                               */
                                               try {
                                                   // For type 14 the summary is itself a JSON document.
                                                   // If parsing fails, the error is logged and the item
                                                   // is dropped, as it has no source to play.
                                                   Bundle parsedSummary = new Bundle();
                                                   summary = item.at("/" + KEY_ITEM_SUMMARY)
                                                           .asText();

                                                   // Because the tag was already checked against the
                                                   // two accepted values, exactly one of these branches
                                                   // runs and parsedSummary is always replaced.
                                                   if (contentTypeClassificationTag.equalsIgnoreCase("1000010")) {
                                                       //For live video we need to extract id and mediaSource
                                                       // using different helper method
                                                       parsedSummary = parseSummary(summary,
                                                               LIVE_VIDEO_SOURCE);
                                                   } else if (contentTypeClassificationTag.equalsIgnoreCase("1000003")) {
                                                       parsedSummary = parseSummary(summary,
                                                               ON_DEMAND_VIDEO_SOURCE);
                                                   }

                                                   // Bundle.getString returns null for a missing key,
                                                   // so a summary whose medias match neither source
                                                   // yields null for both source and itemId. This path
                                                   // throws nothing, so the item is still stored.
                                                   source = parsedSummary.getString("mediaSource");
                                                   Log.d(TAG, "Live Video Source: " + source);

                                                   itemId =
                                                           parsedSummary.getString("mediaId");
                                                   LogUtils.LOGD(TAG, "Parsedsummary \n" + parsedSummary);
                                                   Log.d(TAG, "Live Video Item Id: " + itemId);
                                               } catch (Exception e) {
                                                   LogUtils.LOGE(TAG, e.getMessage());
                                                   unsupportedContentClassificationTag = true;
                                               }

                                            }

                                       } else {
                                           unsupportedContentClassificationTag = true;
                                       }

                                        break;
                                    case AUDIO_LIVE_CONTENT_TYPE:
                                    case AUDIO_LIVE_CONTENT_TYPE_2:
                                        // Live audio keeps the item id and summary exactly as
                                        // read.
                                        source = LIVE_RADIO_SOURCE;
                                        break;
                                    case AUDIO_FP_CONTENT_TYPE:
                                        source = FP_SOURCE;
                                        // For type 53, data8 receives the item's selfLink href
                                        // instead of its summary text.
                                        summary = item.at("/selfLink/href").asText();
                                        contentTypeClassificationTag = item.at("/contentTypeClassificationTag/id").asText();
                                        // Only the tags 50 and 59 are accepted for this type; any
                                        // other tag drops the item.
                                        Set<String> SUPPORTED_FP_CONTENT_CLASSIFICATION_TAG = new HashSet<>(Arrays.asList(
                                                "50",
                                                "59"
                                        ));

                                        //Do not parse unsupported fp content tag
                                        if (!SUPPORTED_FP_CONTENT_CLASSIFICATION_TAG.contains(contentTypeClassificationTag)) {
                                            unsupportedContentClassificationTag = true;
                                        }
                                        break;
                                    case AUDIO_WEBRADIO_CONTENT_TYPE:
                                        source = WEB_RADIO_SOURCE;
                                        // This assumes a non-empty id. substring(1) drops the
                                        // first character, so "a123" becomes "123", and on "" it
                                        // throws StringIndexOutOfBoundsException, which the catch
                                        // clauses below do not cover.
                                        itemId =  itemId.substring(1);
                                        break;
                                    default:
                                        LogUtils.LOGD(TAG, "Content type not supported");
                                        itemId = "";
                                        break;
                                }
                            // A row is built only when no branch flagged the item. The columns
                            // are: data1 lineup id, data2 lineup title, data3 item id, data7 item
                            // title, data4 type name, data12 image, data8 summary or link, data5
                            // source, data16 tags JSON, data13 kicker.
                            if (!unsupportedContentClassificationTag) {
                                LogUtils.LOGD(TAG, "contentId/lineu: " + contentId + " itemId: " + itemId);
                                itemCv.put("data1",  contentId);
                                itemCv.put("data2", lineupTitle);
                                itemCv.put("data3", itemId);
                                itemCv.put("data7", item.at("/" + KEY_ITEM_TITLE).asText());
                                itemCv.put("data4", item.at("/" + KEY_ITEM_TYPE).asText());
                                String imageUrl = item.at("/" + KEY_ITEM_IMAGE_URL).asText();
                                if (imageUrl.isEmpty()){
                                    LogUtils.LOGD(TAG,
                                            "nisse imageurl empty : " + item.at("/" + KEY_ITEM_IMAGE_URL_ALT).asText());
                                    itemCv.put("data12",
                                            item.at("/" + KEY_ITEM_IMAGE_URL_ALT).asText());
                                } else {
                                    itemCv.put("data12", item.at("/" + KEY_ITEM_IMAGE_URL).asText());
                                    LogUtils.LOGD(TAG, "nisse imageurl else: " + item.at("/" + KEY_ITEM_IMAGE_URL).asText());

                                }
                                itemCv.put("data8", summary);
                                itemCv.put("data5", source); // this is the source
                                // get returns null when customTags is absent, and Jackson
                                // serializes a null node as the text "null", so data16 always
                                // holds a string.
                                JsonNode genreArray = item.get("customTags");
                                String customTags = mapper.writeValueAsString(genreArray);

                                LogUtils.LOGD(TAG, "====== JSON STRING ======= " + customTags);

                                itemCv.put("data16", customTags);

                                // An item with the live video tag sets an application-wide flag.
                                // Nothing in this parser clears it.
                                if(contentTypeClassificationTag.equalsIgnoreCase("1000010")) {
                                    LogUtils.LOGD(TAG, "LIVE EVENT DETECTED");
                                    //Flag that there is an ongoing live event
                                    CbcApplication app = CbcApplication.getInstance();
                                    app.setOnGoingLiveEvent(true);
                                }

                                String kicker = item.at("/" + KEY_ITEM_KICKER).asText();
                                itemCv.put("data13", kicker); //KICKER

                                cvs.add(itemCv);
                            }//parsing content with corresponding classification tag
                        }//filter out unsupported contents
                    }

                return cvs;
            } catch (JsonProcessingException e) {
                LogUtils.LOGI(TAG, "JsonProcessingException: " + e);
                e.printStackTrace();
            } catch (IOException e) {
                LogUtils.LOGI(TAG, "IOException: "+e);
                e.printStackTrace();
            }
            // Reached only after a parse failure, so null here means the JSON could not be read,
            // not that the lineup was empty.
            return null;
        }

        /**
         * For LIVE_VIDEO it reads isLive. When isLive is true, or when it is false and there is no
         * promo object, the result comes from getMediaData; when it is false and a promo object
         * exists, the result is the promo's mediaId with source YOUTUBE_VIDEO. ON_DEMAND_VIDEO and
         * YOUTUBE_VIDEO go straight to getMediaData. Any other mediaType returns an empty bundle.
         * Every failure, including a null mediaType, is rethrown as a generic Exception without
         * the original cause.
         */
        public Bundle parseSummary(String jsonString, String mediaType) throws Exception {


            Bundle parsedSummary = new Bundle();
            ObjectMapper mapper = new ObjectMapper();

            try {
                if(mediaType.equalsIgnoreCase(LIVE_VIDEO_SOURCE)) {
                    //get the isLive value and promo
                    JsonNode simpleRootNode = mapper.readTree(jsonString);
                    boolean isLive = simpleRootNode.at("/isLive").asBoolean();

                    if (isLive) {
                        //medias array
                        parsedSummary = getMediaData(jsonString);
                    } else {
                        //promo block
                        JsonNode promoNode = simpleRootNode.get("promo");
                        // get returns null for an absent key, so a missing promo falls through to
                        // the medias array.
                        if (promoNode != null) {
                            //YouTube Video
                            parsedSummary = new Bundle();
                            parsedSummary.putString("mediaId",
                                    promoNode.at("/mediaId").asText());
                                parsedSummary.putString("mediaSource", "YOUTUBE_VIDEO");
                        } else {
                            parsedSummary = getMediaData(jsonString);
                        }
                    }
                } else if (mediaType.equalsIgnoreCase(ON_DEMAND_VIDEO_SOURCE) || mediaType.equalsIgnoreCase(YOUTUBE_SOURCE)){
                    //default Medianet on demand Video
                    parsedSummary = getMediaData(jsonString);
                }


            } catch (Exception e) {
                throw new Exception("error with the json parser");
            }

            return parsedSummary;
        }

        /**
         * Scans the medias array and, for each youtube or medianet entry, overwrites mediaId and
         * mediaSource, so the last matching entry wins. For example, [youtube A, medianet B]
         * returns B with ON_DEMAND_VIDEO. Entries with any other source are ignored, and a missing
         * or non-array medias returns an empty bundle.
         */
        public Bundle getMediaData(String jsonString) throws Exception {

            Bundle parsedSummary = new Bundle();
            ObjectMapper mapper = new ObjectMapper();

            try {

                JsonNode simpleRootNode = mapper.readTree(jsonString);
                JsonNode childArray = simpleRootNode.at("/medias");

                if (childArray.isArray()) {
                    for (JsonNode objNode : childArray) {
                        boolean isPrimary = objNode.at("/isPrimary").asBoolean();
                        String mediaSource = objNode.at("/mediaSource").asText();

                        if (mediaSource.equalsIgnoreCase("youtube")){
                            String mediaId = objNode.at("/mediaId").asText();
                            parsedSummary.putString("mediaId", mediaId);
                            // Each youtube id is also persisted in the Paper book under
                            // YOUTUBE_VIDEO_ID. These writes happen during parsing, so other
                            // readers of that key see the last id parsed.
                            Paper.book().write(Constants.PaperDB.YOUTUBE_VIDEO_ID, mediaId);
                            parsedSummary.putString("mediaSource", "YOUTUBE_VIDEO");
                        }

                        if (mediaSource.equalsIgnoreCase("medianet")){
                            String mediaId = objNode.at("/mediaId").asText();
                            parsedSummary.putString("mediaId", mediaId);
                            parsedSummary.putString("mediaSource", ON_DEMAND_VIDEO_SOURCE);
                            // Medianet ids are persisted under the literal key "MEDIA_ID", which
                            // is also overwritten by each later match.
                            Paper.book().write("MEDIA_ID", mediaId);
                        }
                    }
                }
            } catch (Exception e) {
                throw new Exception("error with the json parser");
            }
            return parsedSummary;
        }

        /**
         * Static, so it can be called without a handler instance. Only entries whose isPrimary is
         * false and whose mediaSource is medianet are used; the last such entry sets mediaId and
         * the source ON_DEMAND_VIDEO. With no such entry the bundle is empty.
         */
        public static Bundle getBackupVideo(String jsonString) throws Exception {
            LogUtils.LOGD(TAG, "getBackupVideo() json: " + jsonString);
            Bundle parsedSummary = new Bundle();
            ObjectMapper mapper = new ObjectMapper();

            try {

                JsonNode simpleRootNode = mapper.readTree(jsonString);
                JsonNode childArray = simpleRootNode.at("/medias");

                if (childArray.isArray()) {
                    for (JsonNode objNode : childArray) {
                        boolean isPrimary = objNode.at("/isPrimary").asBoolean();
                        String mediaSource = objNode.at("/mediaSource").asText();
                        // mediaId is read for every entry, but it is stored only when the entry
                        // passes the checks below.
                        String mediaId = objNode.at("/mediaId").asText();

                        if (!isPrimary){
                            if (mediaSource.equalsIgnoreCase("medianet")){
                                parsedSummary.putString("mediaId", mediaId);
                                String source = "ON_DEMAND_VIDEO";
                                if (mediaSource.equalsIgnoreCase("youtube")) {
                                    source = "YOUTUBE_VIDEO";
                                }

                                parsedSummary.putString("mediaSource", source);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The message is logged here because the rethrown Exception carries neither the
                // original message nor its cause.
                LogUtils.LOGD(TAG, "error with the json parser. getBackupVideo() message: " + e.getMessage());
                throw new Exception("error with the json parser. getBackupVideo()");
            }

            return parsedSummary;
        }
    }
}
