/*
 * Manages a company's meeting rooms as a remote service. It lists non-deleted rooms, creates or
 * updates a room, and soft-deletes a room only after checking that it exists and is not occupied
 * by a meeting. Delete outcomes come back as a ResultModel in the caller's language.
 */
package com.ym.tlifang.service.meeting;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.dao.meeting.MeetingRoomDao;
import com.ym.tlifang.meeting.MeetingRoomEntity;
import com.ym.tlifang.service.AbstractBaseService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = MeetingRoomService.class, timeout = 30000, retries = -1)
public class MeetingRoomServiceImpl extends AbstractBaseService<MeetingRoomEntity, MeetingRoomDao>
		implements MeetingRoomService {
	
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
	public List<MeetingRoomEntity> findMeetingRooms(Long companyId) {
		return dao.findByCompanyIdAndDelFlagFalse(companyId);
	}

	@Override
	public MeetingRoomEntity saveMeetingRoom(MeetingRoomEntity meetingRoomEntity) {
		// When an id is present, only detailExplain, name, equipment and people are copied onto
		// the stored non-deleted row, and updateDate is stamped; any other field sent by the
		// caller is ignored. Without an id the entity is saved exactly as given.
		if(meetingRoomEntity.getId() != null) {
			MeetingRoomEntity entity = dao.findByIdAndDelFlagIsFalse(meetingRoomEntity.getId());
			entity.setDetailExplain(meetingRoomEntity.getDetailExplain());
			entity.setName(meetingRoomEntity.getName());
			entity.setEquipment(meetingRoomEntity.getEquipment());
			entity.setPeople(meetingRoomEntity.getPeople());
			entity.setUpdateDate(new Date());
			return dao.save(entity);
		}else {
			return dao.save(meetingRoomEntity);
		}
	}

	@Override
	public ResultModel deleteMeetingRoom(Long meetingRoomId, String languageType) {
		MeetingRoomEntity meetingRoomEntity = dao.findByIdAndDelFlagIsFalse(meetingRoomId);
		if(meetingRoomEntity == null) {
			return ResultModel.error(ResultStatus.MEETING_ROOM_NO_EXIST,languageType);
		}
		// The existence check runs first, so a missing room reports MEETING_ROOM_NO_EXIST. An
		// occupancy count above 0 then refuses the delete and leaves the row untouched.
		int meetingCount = dao.getMeetingRoomWhetherOccupy(meetingRoomId);
		if(meetingCount > 0) {
			return ResultModel.error(ResultStatus.MEETING_ROOM_NOT_DELETE,languageType);
		}
		meetingRoomEntity.setDelFlag(true);
		dao.save(meetingRoomEntity);
		return ResultModel.ok(languageType);
	}

}
