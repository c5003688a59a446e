/*
 * Accumulates the state of one media item's playback across play events for PlayProcessor. Entity
 * id, target and the torch g-path are fixed in the constructor, while updateFrom overlays
 * descriptive fields from each event. PlayProcessor drives the segment times and the ended,
 * success, dragged and replay flags through the setters before emitting the record.
 */
package com.alipay.mobile.behaviorcenter;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.torch.TorchGPath;
import com.alipay.mobile.uep.event.UEPPlayEvent;

import java.util.Map;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class PlayRecord {

  private String mediaSrc;
  private long mediaTime =  0;
  private float playSpeed = 0.0f;
  private String playScene;
  private String xPath;
  private String spm;
  private String scm;
  private Map<String, String> params;
  private final String entityId;
  private final String target;
  private String pageAppId;
  private String pageSeq;
  private String pageName;
  private String pageSubName;
  private String playSeq;
  /**
   * Taken from the TorchGPath singleton when the record is created, so every segment of this
   * record reports that same path even if the global one changes later.
   */
  private final String torchGPath;

  /**
   * Media times are positions within the media, play times are event timestamps; the sink reports
   * endPlayTime minus startPlayTime as the play duration.
   */
  private long startMediaTime;
  private long endMediaTime;
  private long startPlayTime;
  private long endPlayTime;

  /**
   * True while a segment is open, despite the name.
   */
  private boolean ended = false;
  /**
   * Starts true; an error sets it false, and opening or closing a segment sets it back to true.
   */
  private boolean success = true;
  private boolean dragged = false;
  private boolean replay = false;

  public PlayRecord(UEPPlayEvent playEvent) {
    this.entityId = playEvent.getEntityId();
    this.target = playEvent.getTarget();
    this.torchGPath = TorchGPath.getInstance().getTorchGPath();
  }

  /**
   * A null, zero or empty value means "not reported" and keeps the earlier one, e.g. mediaTime
   * 120000 followed by an event with 0 stays 120000.
   */
  public final void updateFrom(UEPPlayEvent playEvent) {
    if (playEvent.getMediaSrc() != null) {
      mediaSrc = playEvent.getMediaSrc();
    }
    if (playEvent.getMediaTime() != 0) {
      mediaTime = playEvent.getMediaTime();
    }
    if (playEvent.getPlaySpeed() != 0) {
      playSpeed = playEvent.getPlaySpeed();
    }
    if (playEvent.getPlayScene() != null) {
      playScene = playEvent.getPlayScene();
    }
    if (playEvent.getxPath() != null) {
      xPath = playEvent.getxPath();
    }
    if (playEvent.getSpm() != null) {
      spm = playEvent.getSpm();
    }
    if (playEvent.getScm() != null) {
      scm = playEvent.getScm();
    }
    if (playEvent.getParams() != null && !playEvent.getParams().isEmpty()) {
      // The map is replaced as a whole, not merged with earlier params.
      params = playEvent.getParams();
    }
  }

  public final String getPlaySeq() {
    return playSeq;
  }

  public final void setPlaySeq(String playSeq) {
    this.playSeq = playSeq;
  }

  public final String getTorchGPath2() {
    return torchGPath;
  }

  public final String getMediaSrc() {
    return (mediaSrc);
  }

  public final String getEntityId() {
    return (entityId);
  }

  public final String getXPath() {
    return xPath;
  }

  public final String getTarget() {
    return target;
  }

  public final long getMediaTime() {
    return mediaTime;
  }

  public final float getPlaySpeed() {
    return playSpeed;
  }

  public final String getPlayScene() {
    return playScene;
  }

  public final String getSpm() {
    return (spm);
  }

  public final String getScm() {
    return (scm);
  }

  public final Map<String, String> getParams() {
    return (params);
  }

  public final String getPageSeq() {
    return (pageSeq);
  }

  public final void setPageSeq(String pageSeq) {
    this.pageSeq = pageSeq;
  }

  public final boolean isEnded() {
    return (ended);
  }

  public final void setPageAppId(String pageAppId) {
    this.pageAppId = pageAppId;
  }

  public final String getPageAppId() {
    return (pageAppId);
  }

  public final void setPageName(String pageName) {
    this.pageName = pageName;
  }

  public final String getPageName() {
    return (pageName);
  }

  public final void setPageSubName(String pageSubName) {
    this.pageSubName = pageSubName;
  }

  public final String getPageSubName() {
    return (pageSubName);
  }

  public final void setEnded(boolean ended) {
    this.ended = ended;
  }

  public final boolean isSuccess() {
    return this.success;
  }

  public final void setSuccess(boolean success) {
    this.success = success;
  }

  public final boolean isDragged() {
    return dragged;
  }

  public final void setDragged(boolean dragged) {
    this.dragged = dragged;
  }

  public final boolean isReplay() {
    return replay;
  }

  public final void setReplay(boolean replay) {
    this.replay = replay;
  }

  public final long getStartMediaTime() {
    return startMediaTime;
  }

  public final void setStartMediaTime(long startMediaTime) {
    this.startMediaTime = startMediaTime;
  }

  public final long getEndMediaTime() {
    return endMediaTime;
  }

  public final void setEndMediaTime(long endMediaTime) {
    this.endMediaTime = endMediaTime;
  }

  public final long getStartPlayTime() {
    return startPlayTime;
  }

  public final void setStartPlayTime(long startPlayTime) {
    this.startPlayTime = startPlayTime;
  }

  public final long getEndPlayTime() {
    return endPlayTime;
  }

  public final void setEndPlayTime(long endPlayTime) {
    this.endPlayTime = endPlayTime;
  }

  /**
   * Called when a segment opens, before the new start values are written, so the previous
   * segment's end times do not carry over.
   */
  public final void resetTiming() {
    startMediaTime = 0;
    endMediaTime = 0;
    startPlayTime = 0;
    endPlayTime = 0;
  }

}
