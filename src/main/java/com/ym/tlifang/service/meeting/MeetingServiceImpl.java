/*
 * Manages company meetings: saving and editing them with their members and attachments, reading
 * them back as maps or row models, checking room time conflicts, and deleting them. Repeating
 * meetings, and the start reminder of every meeting, are tracked as Redis keys whose expiry time
 * is the data they carry. saveMeeting and updateMeeting register these keys through
 * addMeetingLoop, and deleteMeeting removes them. setNextMeetingTimeScheduleTask stores the next
 * occurrence of a repeating meeting as a new row, with its members and fresh keys. The keys built
 * from SCHEDULE_MEETING and SCHEDULE_MEETING_TIME plus the meeting id are shared by these methods
 * and must stay consistent across them.
 */
package com.ym.tlifang.service.meeting;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.dao.meeting.MeetingDao;
import com.ym.tlifang.dao.meeting.MeetingDiscussDao;
import com.ym.tlifang.dao.meeting.MeetingMemberDao;
import com.ym.tlifang.dao.meeting.MeetingRoomDao;
import com.ym.tlifang.meeting.MeetingEntity;
import com.ym.tlifang.meeting.MeetingMemberEntity;
import com.ym.tlifang.meeting.MeetingRoomEntity;
import com.ym.tlifang.model.meeting.CurrentMonthMeetingModel;
import com.ym.tlifang.model.meeting.MeetingDynamicModel;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.system.EnclosureService;
import com.ym.tlifang.service.system.NoticeService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.system.EnclosureEntity;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.DateUtils;
import com.ym.tlifang.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description: 会议service接口实现类
 */
@Component
@Service(interfaceClass = MeetingService.class, timeout = 30000, retries = -1)
public class MeetingServiceImpl extends AbstractBaseService<MeetingEntity, MeetingDao> implements MeetingService {

    /**
     * Used only by setNextMeetingTimeScheduleTask to record the exception that made it return
     * false.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    MeetingMemberDao meetingMemberDao;

    @Autowired
    UserService userService;

    @Autowired
    EnclosureService enclosureService;

    /**
     * Holds the schedule and reminder keys. Each value equals its key, and only the expiry time
     * matters.
     */
    @Autowired
    private StringRedisTemplate redis;

    /**
     * Used next to the inherited dao, typed to the same MeetingDao, for the reads and saves in
     * updateMeeting and setNextMeetingTimeScheduleTask.
     */
    @Autowired
    MeetingDao meetingDao;

    @Autowired
    MeetingRoomDao meetingRoomDao;

    @Autowired
    MeetingDiscussDao meetingDiscussDao;

    @Autowired
    NoticeService noticeService;

    @Autowired
    private MeetingMemberService meetingMemberService;

    @Override
    public MeetingEntity saveMeeting(MeetingEntity meetingEntity) {
        // The meeting is saved first so that it has an id, which the member rows, attachment
        // keyIds and Redis keys below all depend on.
        meetingEntity = dao.save(meetingEntity);

        if (meetingEntity.getMemberIds() != null && meetingEntity.getMemberIds().length > 0) {
            // Creates one member row per id, each stamped with the meeting's company. Duplicate
            // ids in the array produce duplicate rows.
            for (Long id : meetingEntity.getMemberIds()) {
                MeetingMemberEntity memberEntity = new MeetingMemberEntity();
                memberEntity.setMeetingId(meetingEntity.getId());
                memberEntity.setMemberId(id);
                memberEntity.setCompanyId(meetingEntity.getCompanyId());
                meetingMemberDao.save(memberEntity);
            }
        }

        if (meetingEntity.getEnclosureIds() != null && meetingEntity.getEnclosureIds().length > 0) {
            for (Long id : meetingEntity.getEnclosureIds()) {
                // Attaches already stored enclosures to this meeting by setting their keyId to the
                // meeting id.
                EnclosureEntity entity = enclosureService.findById(id);
                entity.setKeyId(meetingEntity.getId());
                enclosureService.saveEnclosure(entity);
            }
        }
        //向参加会议的人员发送通知
        List<MeetingMemberEntity> memberEntities = meetingMemberService.findByMeetingIds(meetingEntity.getId());
        // Members are read back through meetingMemberService rather than taken from memberIds, so
        // the notices follow whatever member rows that service finds for the new id. Each notice
        // carries the meeting id and a Chinese and an English message, both built from the same
        // prefix + title + suffix pattern.
        for (MeetingMemberEntity entity : memberEntities) {
            Map map = new HashMap();
            map.put("meetingId", meetingEntity.getId());
            map.put("action", "会议");
            map.put("msg", Constants.NoticeContent.youHaveOneMeet.getName() + meetingEntity.getTitle() + Constants.NoticeContent.attendOnTime.getName());
            map.put("msgEn", Constants.NoticeContent.youHaveOneMeet.getNameEnglish() + meetingEntity.getTitle() + Constants.NoticeContent.attendOnTime.getNameEnglish());
            noticeService.saveSendNotice(entity.getMemberId(), Constants.NoticeParentType.meeting, Constants.NoticeType.meetingBegin, Constants.Originator.company, entity.getCompanyId(), map, "1");

        }
        // Runs last because the keys it writes are named after the generated id.
        addMeetingLoop(meetingEntity);

        return meetingEntity;
    }

    @Override
    public MeetingEntity updateMeeting(MeetingEntity meetingEntity) {
        // Reads the stored row, which must exist and must not be soft-deleted, to compare the old
        // schedule with the incoming one.
        MeetingEntity oldMeeting = meetingDao.findByIdAndDelFlagIsFalse(meetingEntity.getId());

        // The keys are rebuilt only when begin time, end time or loop sign changed. Edits to other
        // fields leave the existing expiries untouched.
        if (oldMeeting.getBeginTime().compareTo(meetingEntity.getBeginTime()) != 0
                || oldMeeting.getEndTime().compareTo(meetingEntity.getEndTime()) != 0
                || !Objects.equals(oldMeeting.getLoopSign(), meetingEntity.getLoopSign())) {
            // The old loop sign decides whether keys are dropped, since only a repeating meeting
            // had them registered by addMeetingLoop. The new loop sign then decides, inside
            // addMeetingLoop, whether the repeat key comes back.
            if (!Constants.LoopTaskType.noRepeat.getType().equals(oldMeeting.getLoopSign())) {
                String key = Constants.SCHEDULE_MEETING + meetingEntity.getId();
                redis.delete(key);
                String noticeKey = Constants.SCHEDULE_MEETING_TIME + meetingEntity.getId();
                redis.delete(noticeKey);
            }
            addMeetingLoop(meetingEntity);
        }

        meetingEntity = dao.save(meetingEntity);

        return meetingEntity;
    }

    @Override
    public Map<String, Object> findById(Long id) {
        // Returns an empty map when the id is unknown or soft-deleted. Otherwise the map holds the
        // keys meeting, initiatorInfo (id, name, avatar), meetingRoomName and enclosures.
        MeetingEntity meetingEntity = dao.findByIdAndDelFlag(id, false);
        Map<String, Object> meetingMap = new HashMap<>();
        if (meetingEntity == null) {
            return meetingMap;
        }
        meetingMap.put("meeting", meetingEntity);

        Map<String, Object> initiatorInfoMap = new HashMap<>();
        User user = userService.findById(meetingEntity.getInitiatorId());
        initiatorInfoMap.put("id", user.getId());
        initiatorInfoMap.put("name", user.getName());
        initiatorInfoMap.put("avatar", user.getAvatar());
        meetingMap.put("initiatorInfo", initiatorInfoMap);

        MeetingRoomEntity meetingRoomEntity = meetingRoomDao.findByIdAndDelFlagIsFalse(meetingEntity.getMeetingRoomId());
        // A missing or deleted room gives an empty name instead of null.
        meetingMap.put("meetingRoomName", meetingRoomEntity == null ? "" : meetingRoomEntity.getName());
        // Enclosure type "1" is the type under which meeting attachments are looked up.
        meetingMap.put("enclosures", enclosureService.findByKeyIdAndType(meetingEntity.getId(), "1"));
        return meetingMap;
    }

    @Override
    public MeetingEntity findByMeetingId(Long meetingId) {
        return dao.findByIdAndDelFlagIsFalse(meetingId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PageInfo findByCompanyIdDesc(Long companyId, Integer pageNo, Integer pageSize) {
        // Page numbers are 1-based for callers and default to 1, with a page size of 10.
        // PageRequest is 0-based, so pageNo 3 and size 10 ask for index 2, the 21st to 30th newest
        // meetings.
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        Pageable pageable = new PageRequest(pageNo - 1, StringUtils.isEmpty(pageSize) ? 10 : pageSize);
        Page<MeetingEntity> meetingPage = dao.findByCompanyIdAndDelFlagOrderByCreateDateDesc(companyId, false, pageable);

        // Replaces the entity rows with display maps while keeping the paging totals from
        // meetingPage.
        List<Map<String, Object>> mapList = getMeetingList(meetingPage.getContent());

        PageInfo pageInfo = PageInfo.fromPage(meetingPage);
        pageInfo.setRows(mapList);
        return pageInfo;
    }

    @Override
    public Map<String, Object> findUserMonthMeetingList(Long companyId, Long memberId, String monthStr) {
        // Builds a map from each date returned by the first query to the meetings beginning on
        // that day. A date with no matching meeting still maps to an empty list. Every meeting is
        // checked against every date.
        List<Object> dates = dao.findUserMonthDateList(companyId, memberId, monthStr);
        List<Object> meetingRows = dao.findUserMonthMeetingList(companyId, memberId, monthStr);
        List<CurrentMonthMeetingModel> currentMonthMeetingModels = listMapConvertModel(meetingRows);

        Map<String, Object> map = new HashMap<>();
        for (Object date : dates) {
            List<CurrentMonthMeetingModel> dateList = new ArrayList<>();
            for (CurrentMonthMeetingModel currentMonthMeetingModel : currentMonthMeetingModels) {
                if (DateUtils.isSameDay(DateUtils.parseDate(date), currentMonthMeetingModel.getBeginTime())) {
                    dateList.add(currentMonthMeetingModel);
                }
            }
            map.put(date.toString(), dateList);
        }
        return map;
    }


    @Override
    // no transaction: the rows read stay detached, so clearing their ids saves copies of them
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public boolean setNextMeetingTimeScheduleTask(Long meetingId) {
        try {
            MeetingEntity oldMeeting = dao.findByIdAndDelFlagIsFalse(meetingId);
            List<MeetingMemberEntity> oldMemberList = meetingMemberDao.findByMeetingIdAndDelFlag(meetingId, false);

            // newMeeting is the same object as oldMeeting. The next-time calculation below still
            // reads oldMeeting's loop sign and its original begin and end times, because only the
            // id and audit dates have been cleared by then.
            MeetingEntity newMeeting = oldMeeting;
            newMeeting.setId(null);
            newMeeting.setUpdateDate(null);
            newMeeting.setCreateDate(null);

            Map<String, Date> mapTime = getMeetingNextTime(oldMeeting);
            newMeeting.setBeginTime(mapTime.get("beginTime"));
            newMeeting.setEndTime(mapTime.get("endTime"));
            newMeeting = meetingDao.save(newMeeting);

            // Copies every live member to the new meeting by clearing ids and dates and pointing
            // each row at the new meeting id.
            for (MeetingMemberEntity oldMember : oldMemberList) {
                oldMember.setId(null);
                oldMember.setMeetingId(newMeeting.getId());
                oldMember.setCreateDate(null);
                oldMember.setUpdateDate(null);
                meetingMemberDao.save(oldMember);
            }

            String key = Constants.SCHEDULE_MEETING + newMeeting.getId();
            // Keys are written only when absent, so a repeated call for the same new id keeps the
            // expiry already set.
            if (!redis.hasKey(key)) {
                redis.boundValueOps(key).set(key);
                redis.boundValueOps(key).expireAt(newMeeting.getEndTime());
            }

            String noticeKey = Constants.SCHEDULE_MEETING_TIME + newMeeting.getId();
            if (!redis.hasKey(noticeKey)) {
                redis.boundValueOps(noticeKey).set(noticeKey);
                // The reminder key expires MEETING_REMIND_TIME minutes after the begin time, and
                // that value may be negative.
                redis.boundValueOps(noticeKey).expireAt(DateUtils.addDateMinute(newMeeting.getBeginTime(), Constants.MEETING_REMIND_TIME));
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            return false;
        }
        return true;
    }

    @Override
    public ResultModel validateMeetingRoomTime(Long meetingId, Long companyId, Long meetingRoomId, Date beginTime, Date endTime, String languageType) {
        boolean overlaps = true;
        // Only meetings in the same company and room that end now or later are considered. The
        // first conflict found returns MEETING_TIME_EXIST, otherwise the result is ok.
        List<MeetingEntity> entityList = dao.findByCompanyIdAndMeetingRoomIdAndDelFlagFalseAndEndTimeGreaterThanEqual(companyId, meetingRoomId, new Date());
        for (int i = 0; i < entityList.size(); i++) {
            MeetingEntity meetingEntity = entityList.get(i);
            // When editing, the meeting's own row is removed so that it cannot conflict with
            // itself.
            if (meetingId != null && meetingEntity.getId().equals(meetingId)) {
                entityList.remove(i);
                // the next element has shifted into index i
                i--;
            } else {
                // A one-off meeting conflicts only on the same calendar day. Daily meetings are
                // compared on time alone, weekly ones when the weekday matches, and monthly ones
                // when the day of month matches. DateUtils.periodDate decides the overlap in every
                // case.
                if (Constants.LoopTaskType.noRepeat.getType().equals(meetingEntity.getLoopSign())
                        && DateUtils.sameDay(beginTime, meetingEntity.getBeginTime())) {
                    overlaps = DateUtils.periodDate(meetingEntity.getBeginTime(), meetingEntity.getEndTime(), beginTime, endTime);
                    if (overlaps)
                        return ResultModel.error(ResultStatus.MEETING_TIME_EXIST, languageType);
                }
                if (Constants.LoopTaskType.everyday.getType().equals(meetingEntity.getLoopSign())) {
                    overlaps = DateUtils.periodDate(meetingEntity.getBeginTime(), meetingEntity.getEndTime(), beginTime, endTime);
                    if (overlaps)
                        return ResultModel.error(ResultStatus.MEETING_TIME_EXIST, languageType);
                }

                if (Constants.LoopTaskType.weekly.getType().equals(meetingEntity.getLoopSign())) {
                    if (DateUtils.getDateWeek(beginTime).equals(DateUtils.getDateWeek(meetingEntity.getBeginTime()))) {
                        overlaps = DateUtils.periodDate(meetingEntity.getBeginTime(), meetingEntity.getEndTime(), beginTime, endTime);
                        if (overlaps)
                            return ResultModel.error(ResultStatus.MEETING_TIME_EXIST, languageType);
                    }


                }

                if (Constants.LoopTaskType.manthly.getType().equals(meetingEntity.getLoopSign())) {
                    if (DateUtils.getDay(beginTime).equals(DateUtils.getDay(meetingEntity.getBeginTime()))) {
                        overlaps = DateUtils.periodDate(meetingEntity.getBeginTime(), meetingEntity.getEndTime(), beginTime, endTime);
                        if (overlaps)
                            return ResultModel.error(ResultStatus.MEETING_TIME_EXIST, languageType);
                    }

                }
            }

        }
        return ResultModel.ok(languageType);
    }

    @Override
    public int getMemberCompanyMeetingCount(Long companyId, Long memberId) {
        return dao.getMemberCompanyMeetingCount(companyId, memberId);
    }

    @Override
    public List<MeetingDynamicModel> getMeetingDynamic(Long meetingId) {

        // Each row is read by position: id, type, meeting id, user id, name, url, mime type,
        // content and create date. toString on any null column would throw.
        List<Object[]> rows = dao.getMeetingDynamic(meetingId);
        List<MeetingDynamicModel> dynamics = new ArrayList<>();
        for (Object[] row : rows) {
            MeetingDynamicModel model = new MeetingDynamicModel();
            model.setId(Long.valueOf(row[0].toString()));
            model.setType(row[1].toString());
            model.setMeetingId(Long.valueOf(row[2].toString()));
            model.setUserId(Long.valueOf(row[3].toString()));
            model.setName(row[4].toString());
            model.setUrl(row[5].toString());
            model.setMimeType(row[6].toString());
            model.setContent(row[7].toString());
            // The last two characters of the create-date text are dropped before parsing.
            model.setCreateDate(DateUtils.parseDate(row[8].toString().substring(0, row[8].toString().length() - 2)));
            dynamics.add(model);
        }
        return dynamics;
    }

    @Override
    public ResultModel deleteMeeting(Long[] meetingIds, Long userId, String languageType) {
        try {
            for (Long meetingId : meetingIds) {
                // Ids are handled in array order. The first one that is missing, not started by
                // userId, or still in progress returns its error, after the earlier ids have
                // already been deleted.
                MeetingEntity meeting = this.dao.findByIdAndDelFlag(meetingId, false);
                if (meeting == null) {
                    return ResultModel.error(ResultStatus.MEETING_NO_EXIST, languageType);
                }
                if (!meeting.getInitiatorId().equals(userId)) {
                    return ResultModel.error(ResultStatus.MEETING_INITIATOR_DELETE, languageType);
                }
                // A meeting running right now, where now lies between its begin and end, cannot be
                // deleted.
                if (DateUtils.isEffectiveDate(new Date(), meeting.getBeginTime(), meeting.getEndTime())) {
                    return ResultModel.error(ResultStatus.MEETING_PROCESSING_NOT_DELETE, languageType);
                }

                // Members, discussions and attachments are removed, while the meeting itself is
                // only soft-deleted by setting delFlag.
                meetingMemberDao.deleteMeetingMember(meetingId);
                meetingDiscussDao.deleteMeetingDiscuss(meetingId);
                enclosureService.deleteMeetingEnclosure(meetingId);
                meeting.setDelFlag(true);
                this.dao.save(meeting);
                //删除循环任务
                if (DateUtils.compareDate(meeting.getEndTime(), new Date()) == 1 && !Constants.LoopTaskType.noRepeat.getType().equals(meeting.getLoopSign())) {
                    String key = Constants.SCHEDULE_MEETING + meeting.getId();
                    redis.delete(key);
                    String noticeKey = Constants.SCHEDULE_MEETING_TIME + meeting.getId();
                    redis.delete(noticeKey);
                }
            }
            return ResultModel.ok(languageType);
        } catch (Exception e) {
            // Any exception during the loop, including one thrown after some meetings are already
            // deleted, becomes MEETING_DELETE_ERROR.
            return ResultModel.error(ResultStatus.MEETING_DELETE_ERROR, languageType);
        }

    }

    /**
     * Builds one list-row map per meeting, with one user lookup and one room lookup each. The time
     * field is the formatted begin-to-end text from DateUtils.
     */
    private List<Map<String, Object>> getMeetingList(List<MeetingEntity> list) {
        List<Map<String, Object>> mapList = new ArrayList<>();
        for (MeetingEntity meetingEntity : list) {
            User user = userService.findById(meetingEntity.getInitiatorId());
            Map<String, Object> map = new HashMap<>();
            map.put("id", meetingEntity.getId());
            map.put("title", meetingEntity.getTitle());
            map.put("initiatorId", meetingEntity.getInitiatorId());
            map.put("time", DateUtils.getBeginTimeBetweenEndTime(meetingEntity.getBeginTime(), meetingEntity.getEndTime()));
            map.put("initiatorName", user.getName());
            map.put("address", meetingEntity.getAddress());
            //获取创建时间
            map.put("createTime", meetingEntity.getCreateDate());
            //获取会议室名称
            MeetingRoomEntity meetingRoomEntity = meetingRoomDao.findByIdAndDelFlagIsFalse(meetingEntity.getMeetingRoomId());
            map.put("meetingRoomName", meetingRoomEntity == null ? "" : meetingRoomEntity.getName());
            mapList.add(map);
        }
        return mapList;
    }

    /**
     * Maps native query rows by position: id, company id, initiator id, begin, end, create date,
     * name, avatar and title. The three date columns have their last two characters stripped
     * before parsing, in the same way as getMeetingDynamic.
     */
    private List<CurrentMonthMeetingModel> listMapConvertModel(List<Object> objectList) {

        List<CurrentMonthMeetingModel> models = new ArrayList<>();

        for (int i = 0; i < objectList.size(); i++) {
            CurrentMonthMeetingModel model = new CurrentMonthMeetingModel();
            Object[] objs = (Object[]) objectList.get(i);
            model.setId(Long.valueOf(objs[0].toString()));
            model.setCompanyId(Long.valueOf(objs[1].toString()));
            model.setInitiatorId(Long.valueOf(objs[2].toString()));
            String beginTime = objs[3].toString();
            model.setBeginTime(DateUtils.parseDate(beginTime.substring(0, beginTime.length() - 2)));
            String endTime = objs[4].toString();
            model.setEndTime(DateUtils.parseDate(endTime.substring(0, endTime.length() - 2)));
            String createDate = objs[5].toString();
            model.setCreateDate(DateUtils.parseDate(createDate.substring(0, createDate.length() - 2)));
            model.setName(objs[6].toString());
            model.setAvatar(objs[7].toString());
            model.setTitle(objs[8].toString());

            models.add(model);
        }
        return models;
    }


    /**
     * Shifts both times by one loop step: one day for daily and seven days for weekly, so a Monday
     * 9:00–10:00 meeting becomes the next Monday 9:00–10:00. Monthly uses DateUtils.getNextMonth.
     * Any other loop sign leaves the map empty, so both lookups give null.
     */
    private Map<String, Date> getMeetingNextTime(MeetingEntity entity) {

        Map<String, Date> map = new HashMap<>();

        if (Constants.LoopTaskType.everyday.getType().equals(entity.getLoopSign())) {
            map.put("beginTime", DateUtils.addDateNum(entity.getBeginTime(), 1));
            map.put("endTime", DateUtils.addDateNum(entity.getEndTime(), 1));
        }

        if (Constants.LoopTaskType.weekly.getType().equals(entity.getLoopSign())) {
            map.put("beginTime", DateUtils.addDateNum(entity.getBeginTime(), 7));
            map.put("endTime", DateUtils.addDateNum(entity.getEndTime(), 7));
        }

        if (Constants.LoopTaskType.manthly.getType().equals(entity.getLoopSign())) {
            map.put("beginTime", DateUtils.getNextMonth(entity.getBeginTime()));
            map.put("endTime", DateUtils.getNextMonth(entity.getEndTime()));
        }
        return map;
    }


    /**
     * The repeat key is set only for daily, weekly and monthly meetings and expires at the
     * meeting's end time. The reminder key is set for every meeting, one-off ones included.
     * Setting an existing key overwrites both its value and its expiry.
     */
    private void addMeetingLoop(MeetingEntity meetingEntity) {
        //任务循环，即结束时间
        if (Constants.LoopTaskType.everyday.getType().equals(meetingEntity.getLoopSign())
                || Constants.LoopTaskType.weekly.getType().equals(meetingEntity.getLoopSign())
                || Constants.LoopTaskType.manthly.getType().equals(meetingEntity.getLoopSign())) {
            String key = Constants.SCHEDULE_MEETING + meetingEntity.getId();
            redis.boundValueOps(key).set(key);
            redis.boundValueOps(key).expireAt(meetingEntity.getEndTime());
        }
        //设置开会通知提醒
        String noticeKey = Constants.SCHEDULE_MEETING_TIME + meetingEntity.getId();
        redis.boundValueOps(noticeKey).set(noticeKey);
        redis.boundValueOps(noticeKey).expireAt(DateUtils.addDateMinute(meetingEntity.getBeginTime(), Constants.MEETING_REMIND_TIME));
    }
}
