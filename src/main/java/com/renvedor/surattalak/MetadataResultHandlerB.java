/*
 * Handles the stream-info result for an Audio61802 item. It removes dialog 3 and clears
 * pendingTrackItem, then fills the track-info fields from the StreamInfo or from the item alone.
 * Finally it resets the scroll offset, clears trackInfoTask and shows dialog 2.
 */
package com.renvedor.surattalak;

final class MetadataResultHandlerB implements StreamInfoListener2 {
	final Audio61802 activity;
	final AudioItem item;
	
	MetadataResultHandlerB(Audio61802 act, AudioItem itm) {
		super();
		activity = act;
		item = itm;
	}
	
	@Override
	public final void onStreamInfo(StreamInfo info) {
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		// Both null and StreamInfo.empty() fall back to the plain title with empty status text.
		if((info != null) && (info != StreamInfo.empty())) {
			String separator = System.getProperty("line.separator");
			
			// An empty stream title gives just the item title; otherwise the two are joined by two
			// line separators, for example "Song", a blank line, then "Now".
			if(info.getStreamTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + separator + separator +
						   				  info.getStreamTitle();
			}
			else {
				activity.trackInfoTitle = item.getTitle();
			}
			
			// Any nonzero online status reads as online and zero reads as offline; listener
			// counts, peak, maximum and bitrate are then appended on separate lines.
			activity.trackInfoShoutcast = info.getOnlineStatus() != 0 ? activity.getString(R.string.metadata_status_online) :
										  activity.getString(R.string.metadata_status_offline);
			activity.trackInfoShoutcast += separator +
						   			activity.getString(R.string.metadata_current_listeners,
										   		   	   info.getCurrentListeners(),
										   			   info.getUniqueListeners()) +
						   			separator +
						   			activity.getString(R.string.metadata_peak_listeners,
						   					   	   info.getPeakListeners()) +
						   			separator +
						   			activity.getString(R.string.metadata_max_listeners,
						   					   	   info.getMaxListeners()) +
						   			separator +
						   			activity.getString(R.string.metadata_bitrate,
						   					   	   info.getBitrate());
		}
		else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		// The description is the item's URI in both branches.
		activity.trackInfoDescription = item.getUri();
		// All fields are assigned before the scroll offset is reset and before the dialog is shown.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		
		activity.showDialog(2);
	}
}
