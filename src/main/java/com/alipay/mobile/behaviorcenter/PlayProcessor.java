/*
 * Builds a stream pipeline that turns media play events into play segment records. Page and play
 * events are keyed by page token; the first stage stores the latest appearing page for each token,
 * drops it on destroy, and re-emits each play event as a new BehaviorSeq carrying that page's app
 * id, sequence and names. Only play events leave that stage, so the second stage, keyed by entity
 * id or target, can cast without checks. It keeps one PlayRecord per key, opens a segment on
 * start, resume or restart, and emits the record when playback pauses, ends, fails or restarts.
 * The sink converts each emitted pair into an AntTrackerPlayEventFieldsPB.
 */
package com.alipay.mobile.behaviorcenter;

import com.alipay.anttracker.event.AntTrackerPlayEventFieldsPB;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPPlayEvent;
import com.alipay.mobile.uep.framework.function.FilterFunction;
import com.alipay.mobile.uep.framework.function.KeySelector;
import com.alipay.mobile.uep.framework.function.KeyedProcessFunction;
import com.alipay.mobile.uep.framework.function.ProcessFunction;
import com.alipay.mobile.uep.framework.function.RichFunction;
import com.alipay.mobile.uep.framework.function.SinkFunction;
import com.alipay.mobile.uep.framework.operator.Collector;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.framework.stream.DataStream;
import com.alipay.mobile.uep.framework.tuple.Tuple1;
import com.alipay.mobile.uep.framework.tuple.Tuple2;
import com.alipay.mobile.uep.sink.Sinkable;
import com.alipay.mobile.uep.utils.UEPUtils;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class PlayProcessor {
  /**
   * Nothing is attached to this stream until buildPipeline runs.
   */
  private DataStream<BehaviorSeq> behaviorStream;

  public PlayProcessor(DataStream<BehaviorSeq> inStream) {
    this.behaviorStream = inStream;
  }

  public final void buildPipeline() {

    // 过滤出video/audio事件及页面事件
    behaviorStream.filter(new FilterFunction<BehaviorSeq>() {
      @Override
      public boolean filter(BehaviorSeq data) {
        return (data.asBehavior() instanceof UEPPageEvent) || (data.asBehavior() instanceof UEPPlayEvent);
      }
    })
    // 根据页面pageToken进行正确分区
    .keyByAll(new KeySelector<Tuple1<String>, BehaviorSeq>() {
      @Override
      public Tuple1<String> getKey(BehaviorSeq data) {
        return new Tuple1<String>(data.asBehavior().getPageToken());
      }
    })
    .process(new KeyedProcessFunction<Tuple1<String>, BehaviorSeq, BehaviorSeq>() {
      private ProcessFunction.Context processContext;
      private ValueState<BehaviorSeq> pageSeqState;

      @Override
      public void open(RichFunction.Context context) {
        // Held as a ProcessFunction.Context so that a destroy event can call clearState.
        processContext = (ProcessFunction.Context) context;
        // Defaults to null, so value() gives null before any Appear event for the token.
        pageSeqState = processContext.getValueState("pageBehaviorSeqState", BehaviorSeq.class, null);
      }

      @Override
      public void processElement(BehaviorSeq behaviorSeq, Collector<BehaviorSeq> out) {
        if (behaviorSeq.asBehavior() instanceof UEPPageEvent) {
          UEPPageEvent pageEvent = (UEPPageEvent) behaviorSeq.asBehavior();
          switch (pageEvent.getPageState()) {
            case PageStateAppear:
              // A later Appear for the same token replaces the stored page; states other than
              // Appear and Destroy leave it in place.
              pageSeqState.update(behaviorSeq);
              break;
            case PageStateDestroy:
              // Play events arriving after destroy for this token get no page fields.
              processContext.clearState();
              break;
            default:
              break;
          }
        }
        else if (behaviorSeq.asBehavior() instanceof UEPPlayEvent) {
          UEPPlayEvent playEvent = (UEPPlayEvent) behaviorSeq.asBehavior();
          // A fresh BehaviorSeq is emitted rather than the input, while the input's seq is kept so
          // the next stage can use it as the play sequence.
          BehaviorSeq playBehaviorSeq = new BehaviorSeq(playEvent);
          playBehaviorSeq.setSeq(behaviorSeq.getSeq());
          BehaviorSeq pageBehaviorSeq = pageSeqState.value();
          // Without a prior Appear the page fields stay unset; the next stage fills null page
          // fields from later events.
          if (pageBehaviorSeq != null) {
            playBehaviorSeq.setAppId(pageBehaviorSeq.getAppId());
            playBehaviorSeq.setPageSeq(pageBehaviorSeq.getPageSeq());
            playBehaviorSeq.setPageName(pageBehaviorSeq.getPageName());
            playBehaviorSeq.setPageSubName(pageBehaviorSeq.getPageSubName());
          }

          out.collect(playBehaviorSeq);
        }
      }
    })
    // 根据entityId或target进行正确分区
    .keyBy(new KeySelector<String, BehaviorSeq>() {
      @Override
      public String getKey(BehaviorSeq playBehaviorSeq) {
        UEPPlayEvent playEvent = (UEPPlayEvent) playBehaviorSeq.asBehavior();
        // The entity id is preferred, so events with the same entity id share one PlayRecord
        // whatever their page token.
        return playEvent.getEntityId() != null ? playEvent.getEntityId() : playEvent.getTarget();
      }
    })
    .process(new KeyedProcessFunction<String, BehaviorSeq, Tuple2<UEPPlayEvent, PlayRecord>>() {
      KeyedProcessFunction.Context context;
      ValueState<PlayRecord> playRecordState;

      @Override
      public void open(RichFunction.Context context) {
        this.context = (KeyedProcessFunction.Context) context;
        playRecordState = this.context.getValueState("playRecordState", PlayRecord.class, null);
      }

      @Override
      public void processElement(BehaviorSeq in, Collector<Tuple2<UEPPlayEvent, PlayRecord>> out) {
        UEPPlayEvent playEvent = (UEPPlayEvent) in.asBehavior();

        // Only video is handled; other media types change no state and emit nothing.
        if (playEvent.getMediaType() == UEPPlayEvent.MediaType.MediaTypeVideo) {

          PlayRecord playRecord = playRecordState.value();

          if (playRecord == null) {
            // Created on the first video event for this key, which fixes its entity id, target and
            // g-path.
            playRecord = new PlayRecord(playEvent);
          }

          playRecord.updateFrom(playEvent);

          // Page fields are filled only while null, so the first page info seen stays with the
          // record.
          if (playRecord.getPageAppId() == null) {
            playRecord.setPageAppId(in.getAppId());
          }
          if (playRecord.getPageSeq() == null) {
            playRecord.setPageSeq(in.getPageSeq());
          }
          if (playRecord.getPageName() == null) {
            playRecord.setPageName(in.getPageName());
          }
          if (playRecord.getPageSubName() == null) {
            playRecord.setPageSubName(in.getPageSubName());
          }

          // Here ended == true means a segment is open: start and resume set it, and every closing
          // branch clears it.
          switch (playEvent.getPlayState()) {
            case PlayStateRestart:
              // A restart with an open segment emits it, ending at the event's media time, then
              // marks replay; the code then falls into the start case, which opens a new segment
              // at media position 0. A restart with no open segment also falls through and starts
              // normally.
              if (playRecord.isEnded()) {//如果当前正在播放的话，需要结束
                playRecord.setEndMediaTime(playEvent.getMediaTime());
                playRecord.setEndPlayTime(playEvent.getTimestamp());
                out.collect(new Tuple2<UEPPlayEvent, PlayRecord>(playEvent, playRecord));
                playRecord.setReplay(true);
                playRecord.setEnded(false);
                //falls through to PlayStateStart
              }
            case PlayStateStart:
            case PlayStateResume:
              // Start or resume while a segment is already open is ignored, so repeated starts do
              // not move the start time.
              if (!playRecord.isEnded()) {
                // Clears the previous segment's times before the new start values are written.
                playRecord.resetTiming();
                playRecord.setPlaySeq(in.getSeq());

                if (playRecord.isReplay()) {
                  playRecord.setStartMediaTime(0);
                } else {
                  playRecord.setStartMediaTime(playEvent.getPlayTime());
                }
                playRecord.setStartPlayTime(playEvent.getTimestamp());
                playRecord.setEnded(true);

                playRecord.setSuccess(true);
              }
              break;
            case PlayStateDrag:
              // Drag only sets a flag, which is reported with the next segment that closes and
              // then cleared.
              playRecord.setDragged(true);
              break;
            case PlayStateError:
              // An error marks the segment failed and falls through to close it like pause or end;
              // if none is open, success stays false until the next start sets it true.
              playRecord.setSuccess(false);
            case PlayStatePause:
            case PlayStateEnd:
              if (playRecord.isEnded()) {
                playRecord.setEndMediaTime(playEvent.getPlayTime());
                playRecord.setEndPlayTime(playEvent.getTimestamp());
                out.collect(new Tuple2<UEPPlayEvent, PlayRecord>(playEvent, playRecord));
                playRecord.setEnded(false);
                playRecord.setReplay(false);
                playRecord.setDragged(false);
                playRecord.setSuccess(true);
              }
              break;
            default:
              break;
          }

          // The record is stored for every video event, including the one that created it.
          playRecordState.update(playRecord);
        }
      }
    })
    .sink(new SinkFunction<Tuple2<UEPPlayEvent, PlayRecord>>() {
      @Override
      public Sinkable sink(Tuple2<UEPPlayEvent, PlayRecord> in) {
        // f1 is the event that closed the segment and f2 the record holding its times and flags.
        UEPPlayEvent play = in.f1;
        PlayRecord playRecord = in.f2;
        AntTrackerPlayEventFieldsPB pb = new AntTrackerPlayEventFieldsPB();
        pb.behaviorType = play.getType();
        pb.mediaSrc = playRecord.getMediaSrc();
        pb.playScene = playRecord.getPlayScene();
        pb.totalMediaTime = playRecord.getMediaTime();
        pb.startMediaTime = playRecord.getStartMediaTime();
        pb.endMediaTime = playRecord.getEndMediaTime();
        // Difference of the event timestamps saved at open and close, e.g. start 10000 and end
        // 25000 give 15000.
        pb.playDuration = playRecord.getEndPlayTime() - playRecord.getStartPlayTime();
        pb.spm = playRecord.getSpm();
        pb.scm = playRecord.getScm();
        pb.extParams = UEPUtils.mapToLogString(playRecord.getParams());
        pb.pageSeq = playRecord.getPageSeq();
        pb.pageName = playRecord.getPageName();
        pb.pageSubName = playRecord.getPageSubName();
        pb.xpath = playRecord.getXPath();
        pb.playToken = playRecord.getTarget();
        pb.entityId = playRecord.getEntityId();
        pb.playSpeed = playRecord.getPlaySpeed();
        pb.playSeq = playRecord.getPlaySeq();
        pb.manualGpath = playRecord.getTorchGPath2();
        pb.isDrag = playRecord.isDragged();
        pb.isReplay = playRecord.isReplay();
        pb.isSuccessed = playRecord.isSuccess();
        // The sink is tagged with the app id of the page the play happened on, not the play
        // event's own.
        return new BehaviorSink(play, playRecord.getPageAppId(), pb);
      }
    });
  }
}
