/*
 * Holds a fixed table of breakdown combinations for insights requests; the class only carries this
 * constant and cannot be instantiated.
 */
package RenvaVio;

/**
 * The breakdowns (and action breakdowns) that an ad insights request may ask for together, each a
 * comma-separated combination.
 */
final class InsightsBreakdowns {
  /**
   * Each entry joins its fields with commas and no spaces, in a fixed order; single breakdowns,
   * action breakdowns and mixed pairs such as age with action_type share one array.
   */
  static final String[] SUPPORTED_COMBINATIONS = {
    "age", "gender", "age,gender", "country", "region", "dma", "impression_device", "device_platform",
    "publisher_platform", "platform_position", "publisher_platform,impression_device",
    "publisher_platform,platform_position", "publisher_platform,platform_position,impression_device",
    "product_id", "hourly_stats_aggregated_by_advertiser_time_zone", "hourly_stats_aggregated_by_audience_time_zone",
    "action_type", "action_device", "action_destination", "action_target_id", "action_reaction",
    "action_video_sound", "action_video_type", "action_carousel_card_id,action_carousel_card_name",
    "action_type,action_destination", "action_type,action_target_id", "action_type,action_reaction",
    "age,action_type", "gender,action_type", "age,gender,action_type", "country,action_type",
  };

  private InsightsBreakdowns() {
  }
}
