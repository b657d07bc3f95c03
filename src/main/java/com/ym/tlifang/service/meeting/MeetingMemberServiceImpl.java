/*
 * Serves meeting membership as a remote service. Saving a member or listing a meeting's members
 * returns plain maps that join membership rows with user details from userService. The two paging
 * methods choose a DAO query and count pair by status, "0" for meetings not yet ended and "1" for
 * ended ones. They turn the total into a page count and pass the raw rows to getMyMeetingModel,
 * which maps each positional column array onto a MyMeetingModel and adds a status label in English
 * or Chinese.
 */
package com.ym.tlifang.service.meeting;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.dao.meeting.MeetingDao;
import com.ym.tlifang.dao.meeting.MeetingMemberDao;
import com.ym.tlifang.meeting.MeetingEntity;
import com.ym.tlifang.meeting.MeetingMemberEntity;
import com.ym.tlifang.model.meeting.MyMeetingModel;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.DateUtils;
import com.ym.tlifang.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = MeetingMemberService.class, timeout = 30000, retries = -1)
public class MeetingMemberServiceImpl extends AbstractBaseService<MeetingMemberEntity, MeetingMemberDao>
		implements MeetingMemberService {
	
	@Autowired
	UserService userService;
	
	@Autowired
	MeetingDao meetingDao;
	
	@Override
	public Map<String, Object> saveMeetingMember(MeetingMemberEntity meetingMemberEntity) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Reassigning to the result of save means both the returned map and the user lookup use
		// the instance the DAO hands back.
		meetingMemberEntity = dao.save(meetingMemberEntity);
		map.put("meetingMemberEntity", meetingMemberEntity);
		User user = userService.findById(meetingMemberEntity.getMemberId());
		Map<String, Object> memberMap = new HashMap<String, Object>();
		memberMap.put("name", user.getName());
		memberMap.put("avatar", user.getAvatar());
		map.put("memberInfo",memberMap);
		return map;
	}

	@Override
	public MeetingMemberEntity findById(Long meetingMemberId) {
		return dao.findByIdAndDelFlagIsFalse(meetingMemberId);
	}

	@Override
	public List<Map<String, Object>> findByMeetingId(Long meetingId) {
		List<MeetingMemberEntity> memberEntities = dao.findByMeetingIdAndDelFlag(meetingId, false);
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		for(MeetingMemberEntity memberEntity:memberEntities) {
			User user = userService.findById(memberEntity.getMemberId());
			Map<String, Object> map = new HashMap<String, Object>();
			// Two different ids appear here: "meetingMemberId" is the membership row's id, while
			// "id" is the member's user id.
			map.put("meetingMemberId",memberEntity.getId());
			map.put("id",memberEntity.getMemberId());
			map.put("name", user.getName());
			map.put("mobile",user.getMobile());
			map.put("avatar",user.getAvatar());
			mapList.add(map);
		}
		return mapList;
	}

	@Override
	public List<MeetingMemberEntity> findByMeetingIds(Long meetingId) {
		return dao.findByMeetingIdAndDelFlag(meetingId, false);
	}

	@Override
	public PageInfo findByCompanyIdAndMemberId(Long companyId, Long memberId, String status,
			Integer pageNo, Integer pageSize, String languageType) {
		// pageStart is a row offset. With pageNo 3 and pageSize 10 it is 3*10-10 = 20. When
		// StringUtils.isEmpty reports pageNo as empty, the offset is 0.
		Integer pageStart = StringUtils.isEmpty(pageNo) ? 0 : pageNo * pageSize - pageSize;
		List<Object[]> list = new ArrayList<Object[]>();
		int total = 0;
		// Any status other than "0" or "1" leaves the list empty and the total at 0, so the result
		// has 0 pages and no rows.
		if("0".equals(status)) {
			list = dao.getMyNotEndMeeting(companyId, memberId, pageStart, pageSize);
			total = dao.getMyNotEndMeetingCount(companyId, memberId);
		}
		if("1".equals(status)) {
			list = dao.getMyEndMeeting(companyId, memberId, pageStart, pageSize);
			total = dao.getMyEndMeetingCount(companyId, memberId);
		}
		PageInfo pageInfo = new PageInfo();
		// Ceiling division: a total of 25 with pageSize 10 gives (25+9)/10 = 3 pages, and a total
		// of 0 gives 0.
		pageInfo.setPages((total + pageSize - 1)/pageSize);
		pageInfo.setPageNo(pageNo);
		pageInfo.setTotal(total);
		pageInfo.setRows(getMyMeetingModel(list,status,languageType));
		return pageInfo;
	}
	
	@Override
	public PageInfo findMyInitiatorMeetingList(Long companyId, Long memberId, String status, Integer pageNo,
			Integer pageSize, String languageType) {
		// Same paging as findByCompanyIdAndMemberId, but it runs the initiator queries, so only
		// meetings tied to memberId as initiator are counted and listed.
		Integer pageStart = StringUtils.isEmpty(pageNo) ? 0 : pageNo * pageSize - pageSize;
		List<Object[]> list = new ArrayList<Object[]>();
		int total = 0;
		if("0".equals(status)) {
			list = dao.getMyInitiatorNotEndMeeting(companyId, memberId, pageStart, pageSize);
			total = dao.getMyInitiatorNotEndMeetingCount(companyId, memberId);
		}
		if("1".equals(status)) {
			list = dao.getMyInitiatorEndMeeting(companyId, memberId, pageStart, pageSize);
			total = dao.getMyInitiatorEndMeetingCount(companyId, memberId);
		}
		PageInfo pageInfo = new PageInfo();
		pageInfo.setPages((total + pageSize - 1)/pageSize);
		pageInfo.setPageNo(pageNo);
		pageInfo.setTotal(total);
		pageInfo.setRows(getMyMeetingModel(list,status,languageType));
		return pageInfo;
	}

	@Override
	public int getMyNotEndMeetingCount(Long companyId, Long memberId) {
		return dao.getMyNotEndMeetingCount(companyId, memberId);
	}
	
	/**
	 * Builds one map per membership from the non-deleted meeting it points to. "initiatorName"
	 * holds the user name looked up by the membership's memberId, and "createTime" holds the
	 * meeting's getCreateBy value.
	 */
	private List<Map<String, Object>> getMeetingList(List<MeetingMemberEntity> list){
		List<Map<String,Object>> mapList = new ArrayList<Map<String,Object>>();
		for(MeetingMemberEntity entity:list) {
			User user = userService.findById(entity.getMemberId());
			MeetingEntity meetingEntity = meetingDao.findByIdAndDelFlag(entity.getMeetingId(),false);
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("id",meetingEntity.getId());
			map.put("title", meetingEntity.getTitle());
			map.put("initiatorId", meetingEntity.getInitiatorId());
			map.put("time", DateUtils.getBeginTimeBetweenEndTime(meetingEntity.getBeginTime(),meetingEntity.getEndTime()));
			map.put("initiatorName", user.getName());
			map.put("address",meetingEntity.getAddress());
			map.put("createTime", meetingEntity.getCreateBy());
			mapList.add(map);
		}
		return mapList;
	}
	
	/**
	 * Reads the columns by position, so the DAO queries must return them in this order: id,
	 * company id, title, initiator id, begin time, end time, content, room name, user name,
	 * avatar, discussion count, enclosure count, create time. Only the room name column may be
	 * null; it becomes "".
	 */
	private List<MyMeetingModel> getMyMeetingModel(List<Object[]> list,String status,String languageType){
		List<MyMeetingModel> myMeetingModels= new ArrayList<MyMeetingModel>();
		for(int i = 0;i < list.size();i++) {
			Object[] objects = list.get(i);
			MyMeetingModel myMeetingModel = new MyMeetingModel();
			myMeetingModel.setId(Long.parseLong(objects[0].toString()));
			myMeetingModel.setCompayId(Long.parseLong(objects[1].toString()));
			myMeetingModel.setTitle(objects[2].toString());
			myMeetingModel.setInitiatorId(Long.parseLong(objects[3].toString()));
			// Drops the last two characters of the value's text before parsing, for example a
			// trailing ".0" on a timestamp's text.
			myMeetingModel.setBeginTime(DateUtils.parseDate(objects[4].toString().substring(0, objects[4].toString().length()-2)));
			myMeetingModel.setEndTime(DateUtils.parseDate(objects[5].toString().substring(0, objects[5].toString().length()-2)));
			myMeetingModel.setContent(objects[6].toString());
			myMeetingModel.setRoomName(objects[7] == null ? "":objects[7].toString());
			myMeetingModel.setUserName(objects[8].toString());
			myMeetingModel.setUserAvatar(objects[9].toString());
			myMeetingModel.setDiscussCount(objects[10].toString());
			myMeetingModel.setEnclosureCount(objects[11].toString());
			myMeetingModel.setCreateTime(DateUtils.parseDate(objects[12].toString().substring(0, objects[12].toString().length()-2)));
			// For status "0", the label is Underway when isEffectiveDate places now between begin
			// and end, and " Not yet start" otherwise. Any other status gives Completed. English
			// is used only when languageType equals the US language name; every other value gets
			// the Chinese labels.
			myMeetingModel.setStatus("0".equals(status) ? (DateUtils.isEffectiveDate(new Date(), myMeetingModel.getBeginTime(), myMeetingModel.getEndTime()) ? (Constants.LanguageType.US.getName().equals(languageType) ? "Underway" : "进行中") : (Constants.LanguageType.US.getName().equals(languageType) ? " Not yet start" : "未开始")) : (Constants.LanguageType.US.getName().equals(languageType) ? "Completed" : "已完成"));
			myMeetingModels.add(myMeetingModel);
		}
		return myMeetingModels;
	}

}
