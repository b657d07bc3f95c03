/*
 * Serves meeting discussion entries as a remote service. Saving goes straight to the base service,
 * findByMeetingId returns a meeting's non-deleted entries each paired with the poster's name and
 * avatar, and deleteMeetingDiscuss hides an entry by flagging it rather than removing it.
 */
package com.ym.tlifang.service.meeting;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.meeting.MeetingDiscussDao;
import com.ym.tlifang.meeting.MeetingDiscussEntity;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = MeetingDiscussService.class, timeout = 30000, retries = -1)
public class MeetingDiscussServiceImpl extends AbstractBaseService<MeetingDiscussEntity, MeetingDiscussDao>
		implements MeetingDiscussService {
	
	@Autowired
	UserService userService;
	
	@Override
	public MeetingDiscussEntity save(MeetingDiscussEntity entity) {
		return super.save(entity);
	}

	@Override
	public List<Map<String, Object>> findByMeetingId(Long meetingId) {
		// Only entries with delFlag false come back, in the order the DAO returns them. Each entry
		// then costs its own userService.findById call, so a meeting with 20 entries makes 20 user
		// lookups.
		List<MeetingDiscussEntity> meetingDiscussEntities = dao.findByMeetingIdAndDelFlag(meetingId,false);
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		for(MeetingDiscussEntity entity:meetingDiscussEntities) {
			// Each row map holds the entity itself under "meetingDiscussEntity", plus the user's
			// name and avatar, so callers read the discussion fields through the entity.
			Map<String, Object> map = new HashMap<String, Object>();
			User user = userService.findById(entity.getUserId());
			map.put("meetingDiscussEntity", entity);
			map.put("userName",user.getName());
			map.put("userAvatar", user.getAvatar());
			mapList.add(map);
		}
		return mapList;
	}

	@Override
	public void deleteMeetingDiscuss(Long id) {
		// Soft delete: the row stays and only delFlag flips to true, so reads that filter on
		// delFlag false stop returning it. A missing or already deleted id changes nothing.
		MeetingDiscussEntity entity = dao.findByIdAndDelFlag(id, false);
		if (entity == null) {
			return;
		}
		entity.setDelFlag(true);
		dao.save(entity);
	}

}
