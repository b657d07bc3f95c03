/*
 * Serves approval applications for a user within a company: paged lists of applications in several
 * views, make-up attendance records built from an application's date field, filtered statistics of
 * approved applications, and the working hours a leave period covers. The list methods run a DAO
 * query chosen by a type code. They either take entity pages or map native Object[] rows by column
 * position into apply objects, attach each apply's flow steps, and swap in the template's English
 * name for US language. Results come back as a map with "applyList" and "total". updateRecord
 * reads the apply's first datetime form value and adds the next expected punch to the user's
 * attendance records for that day. findTime splits a leave into per-day windows through deal and
 * addDateNum and sums their overlap with the shift's time slots for each day.
 */
package com.ym.tlifang.service.approval;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.approval.ApprovalTemplate;
import com.ym.tlifang.approval.ApprovalTemplateFlow;
import com.ym.tlifang.approval.ApprovalUserApply;
import com.ym.tlifang.attendance.AttendanceClasses;
import com.ym.tlifang.attendance.AttendanceHolidays;
import com.ym.tlifang.attendance.AttendanceTime;
import com.ym.tlifang.attendance.AttendanceUser;
import com.ym.tlifang.attendance.AttendanceUserRecord;
import com.ym.tlifang.attendance.AttendanceWeekday;
import com.ym.tlifang.attendance.AttendanceWorkday;
import com.ym.tlifang.dao.approval.ApprovalUserApplyDao;
import com.ym.tlifang.model.approval.ApprovalUserApplyAll;
import com.ym.tlifang.model.approval.DealTimeModel;
import com.ym.tlifang.model.approval.LeaveModel;
import com.ym.tlifang.model.approval.StatisticsListModel;
import com.ym.tlifang.model.approval.StatisticsModel;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.attendance.AttendanceClassesService;
import com.ym.tlifang.service.attendance.AttendanceHolidaysService;
import com.ym.tlifang.service.attendance.AttendanceTimeService;
import com.ym.tlifang.service.attendance.AttendanceUserRecordService;
import com.ym.tlifang.service.attendance.AttendanceUserService;
import com.ym.tlifang.service.attendance.AttendanceWeekdayService;
import com.ym.tlifang.service.attendance.AttendanceWorkdayService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.util.DateUtils;
import com.ym.tlifang.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * ApprovalUserApply实现
 */
@Component
@Service(interfaceClass = ApprovalUserApplyService.class, timeout = 30000, retries = -1)
public class ApprovalUserApplyServiceImpl extends AbstractBaseService<ApprovalUserApply, ApprovalUserApplyDao> implements ApprovalUserApplyService {
    /**
     * Injected by Spring; of these services only attendanceUserRecordService is asked to save
     * anything, in updateRecord, while the rest are only read.
     */
    @Autowired
    private ApprovalTemplateFlowSortService approvalTemplateFlowSortService;

    @Autowired
    private ApprovalTemplateService approvalTemplateService;

    @Autowired
    private AttendanceUserRecordService attendanceUserRecordService;

    @Autowired
    private AttendanceTimeService attendanceTimeService;

    @Autowired
    private AttendanceWeekdayService attendanceWeekdayService;

    @Autowired
    private AttendanceWorkdayService attendanceWorkdayService;

    @Autowired
    private AttendanceUserService attendanceUserService;

    @Autowired
    private AttendanceClassesService attendanceClassesService;

    @Autowired
    private ApprovalUserApplyFormService approvalUserApplyFormService;

    @Autowired
    private UserService userService;

    @Autowired
    private AttendanceHolidaysService attendanceHolidaysService;

    @Override
    public ApprovalUserApply save(ApprovalUserApply approvalUserApply) {
        return super.save(approvalUserApply);
    }

    @Transactional(readOnly = true)
    public Map findByUserIdAndCompanyIdAndType(Long userId,Long companyId, String type, Integer pageNo, Integer pageSize,String languageType) {
        // pageNo defaults to 1 when empty and is lowered by one because PageRequest counts pages
        // from zero, so pageNo 1 asks for the first page.
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        Pageable pageable = new PageRequest(pageNo - 1, Integer.valueOf(StringUtils.isNullToZero(pageSize)));
        Page<ApprovalUserApply> page = null;
        // Type "1" lists processed applies and "3" all of them; any other value, null included,
        // falls to the untreated query. The processed and untreated queries take the same doing
        // and turn-batch status codes, so the DAO queries decide how they split.
        if ("1".equals(type)) {
            page = dao.findProcessedByUserIdAndCompanyId(userId,companyId, Constants.ApplyStatus.applyDoing.getType(),
                    Constants.ApplyStatus.applyTurnBatch.getType(), pageable);
        } else if ("3".equals(type)) {
            page = dao.findAllByUserIdAndCompanyId(userId,companyId, pageable);
        } else {
            page = dao.findUntreatedByUserIdAndCompanyId(userId,companyId,  Constants.ApplyStatus.applyDoing.getType(),
                    Constants.ApplyStatus.applyTurnBatch.getType(), pageable);
        }

        List<ApprovalUserApply> list = page.getContent();

        // Steps are loaded per apply, which costs one extra query for each row on the page.
        for(ApprovalUserApply apply : list){
            List<ApprovalTemplateFlow> approvalTemplateFlows = approvalTemplateFlowSortService.findByApplyId(apply.getId());
            // Each step's apply and user references are cleared, so the returned steps do not
            // carry the owning apply or its user.
            for(ApprovalTemplateFlow approvalTemplateFlow : approvalTemplateFlows){
                approvalTemplateFlow.setApprovalUserApply(null);
                approvalTemplateFlow.setUser(null);
            }
            apply.setSteps(approvalTemplateFlows);

            ApprovalTemplate template = apply.getApprovalTemplate();
            if(template != null){
                // These changes modify the loaded template itself (read-only: nothing is written
                // back). The form set is dropped, and the name is replaced by the English name only
                // for US language and only when one exists.
                template.setApprovalTemplateFormSet(null);
                if(Constants.LanguageType.US.getName().equals(languageType) && template.getEnName()!=null){
                    template.setName(template.getEnName());
                }
            }
            apply.setApprovalTemplate(template);
        }

        // "total" is the element count across all pages, not only the rows in "applyList".
        Map map = new HashMap();
        map.put("applyList",list);
        map.put("total",page.getTotalElements());
        return map;
    }


    /**
     * 申请流程列表（新）
     * @param userId
     * @param companyId
     * @param type
     * @return
     */
    @Transactional(readOnly = true)
    public Map findApprovalUserIdAndCompanyIdAndType(Long userId, Long companyId, String type, Integer pageNo, Integer pageSize,String languageType) {
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        Pageable pageable = new PageRequest(pageNo - 1, Integer.valueOf(StringUtils.isNullToZero(pageSize)));
        Page<ApprovalUserApply> page=null;
        List<Object[]> allList=null;
        int total = 0;
        // Type "1" lists approved applies, passing the withdrawn and interrupted status codes; "2"
        // lists copies; "3" runs a native query with a manual offset; any other value lists
        // applies still in approval, with the doing and turn-batch codes.
        if ("1".equals(type)) {
            page = dao.findApprovaledByParams(userId, companyId, Constants.ApplyStatus.applyWithdraw.getType(),
                    Constants.ApplyStatus.applyInterrupt.getType(), pageable);
        } else if ("2".equals(type)) {
            page = dao.findApprovalCopyByParams(userId, companyId,pageable);
        } else if ("3".equals(type)) {
            // Type "3" pages by hand. pageNo is already defaulted above, so the offset is (pageNo
            // - 1) * pageSize: pageNo 3 and pageSize 10 skip 20 rows. The total comes from a
            // separate count query.
            allList = dao.findALLByParams(userId, companyId,StringUtils.isEmpty(pageNo) ? 1 : pageNo * pageSize - pageSize,pageSize);
            total=dao.findAllCountByParams(userId,companyId);
        } else {
            page = dao.findApprovalingByParams(userId,companyId,  Constants.ApplyStatus.applyDoing.getType(),
                    Constants.ApplyStatus.applyTurnBatch.getType(), pageable);
        }

        // Only type "3" builds applies from Object[] rows; a null or empty row list keeps this
        // empty list, so the loop below does nothing. All other types take the page content.
        List<ApprovalUserApply> list = new ArrayList<>();
        if("3".equals(type)){
            if(allList!=null&&allList.size()>0){
                list=this.getObjectList(allList);
            }
        }else{
            list = page.getContent();
        }

        for(ApprovalUserApply apply : list){
            // allList is non-empty only for type "3", and the applies that getObjectList builds
            // have only ids set, so the user and template are fetched one by one here.
            if(allList!=null&&allList.size()>0){
                apply.setUser(userService.findById(apply.getUserId()));
                apply.setApprovalTemplate(approvalTemplateService.findById(apply.getTemplateId()));
            }
            List<ApprovalTemplateFlow> approvalTemplateFlows = approvalTemplateFlowSortService.findByApplyId(apply.getId());
            for(ApprovalTemplateFlow approvalTemplateFlow : approvalTemplateFlows){
                approvalTemplateFlow.setApprovalUserApply(null);
                approvalTemplateFlow.setUser(null);
            }
            apply.setSteps(approvalTemplateFlows);
            ApprovalTemplate template = apply.getApprovalTemplate();
            if(template != null){
                //是否启用了用户的语言
                if(Constants.LanguageType.US.getName().equals(languageType) && template.getEnName()!=null){
                    template.setName(template.getEnName());//替换审批名称为英文
                }
                template.setApprovalTemplateFormSet(null);
            }
            apply.setApprovalTemplate(template);
        }

        Map map = new HashMap();
        map.put("applyList",list);
        // A positive count from type "3" wins. Otherwise the page total is used, and type "3" with
        // a zero count has no page, which yields 0.
        if(total>0){
            map.put("total",total);
        }else{
            map.put("total",page==null ? 0 : page.getTotalElements());
        }

        return map;
    }
    /**
     * 申请流程列表（新）
     * @param userId
     * @param companyId
     * @param type
     * @return
     */
    public Map findApprovalUserIdAndCompanyId(Long userId, Long companyId, Long type, Integer pageNo, Integer pageSize,String languageType) {
        // Each branch uses a native query with the manual offset (pageNo - 1) * pageSize and a
        // matching count query. type is compared after unboxing: 0 and 1 pick their own queries
        // and every other value picks the third.
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        List<Object[]> allList=null;
        int total=0;
        if(type==0){//审批
            allList=dao.findAllByZero(userId, companyId,StringUtils.isEmpty(pageNo) ? 1 : pageNo * pageSize - pageSize,pageSize);
            total=dao.findAllByZeroCount(userId,companyId);
        }else if(type==1){//查询
            allList = dao.findAllByOne(userId,companyId,StringUtils.isEmpty(pageNo) ? 1 : pageNo * pageSize - pageSize,pageSize);
            total=dao.findAllByOneCount(userId,companyId);
        }else{
            allList = dao.findAllBy(userId,companyId,StringUtils.isEmpty(pageNo) ? 1 : pageNo * pageSize - pageSize,pageSize);
            total=dao.findAllByCount(userId, companyId);
        }
        // Rows stay as ApprovalUserApplyAll, which holds the template name, user name and avatar
        // taken from the row itself, so unlike the method above no per-row lookups or steps are
        // added.
        List<ApprovalUserApplyAll> objectAllList=new ArrayList<>();
        if(allList!=null&&allList.size()>0){
            objectAllList=this.getObjectAllList(allList);
            //设置审批名称为英文
            for(ApprovalUserApplyAll applyAll:objectAllList){
               if(applyAll.getTemplateEnglishName()!=null){
                   if(Constants.LanguageType.US.getName().equals(languageType)){
                       applyAll.setTemplateName(applyAll.getTemplateEnglishName());//替换审批名称为英文
                   }
               }

            }
        }
        Map map = new HashMap();
        map.put("applyList",objectAllList);
        // total is the count query's result, even when the requested page has no rows.
        map.put("total",total);
        return map;
    }

    /**
     * Maps native rows by position: 0 id, 1 user id, 2 template id, 3 current process id, 4 state,
     * 5 content, 6 and 7 create and update times as yyyy-MM-dd HH:mm:ss text, and 8 the delete
     * flag. The column order must match the DAO's select list, and every one of these columns must
     * be non-null because toString is called on it.
     */
    private List<ApprovalUserApply> getObjectList(List<Object[]> list){
        List<ApprovalUserApply> approvalUserApplies=new ArrayList();
        for(int i=0;i<list.size();i++){
            Object[] objects=list.get(i);
            ApprovalUserApply approvalUserApply=new ApprovalUserApply();
            approvalUserApply.setId(Long.valueOf(objects[0].toString()));
            approvalUserApply.setUserId(Long.valueOf(objects[1].toString()));
            approvalUserApply.setTemplateId(Long.valueOf(objects[2].toString()));
            approvalUserApply.setCurrentProcessId(Long.valueOf(objects[3].toString()));
            approvalUserApply.setState(objects[4].toString());
            approvalUserApply.setContent(objects[5].toString());
            // A new formatter is made per row. On a parse failure the stack trace is printed and
            // the row is still added, with the update time unset, and the create time unset too if
            // it was the one that failed.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                approvalUserApply.setCreateDate(simpleDateFormat.parse(objects[6].toString()));
                approvalUserApply.setUpdateDate(simpleDateFormat.parse(objects[7].toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Boolean.valueOf is true only for the text "true" in any letter case; any other text
            // gives false.
            approvalUserApply.setDelFlag(Boolean.valueOf(objects[8].toString()));
            approvalUserApplies.add(approvalUserApply);
        }
        return approvalUserApplies;
    }

    /**
     * Uses the same positions 0 to 8 as getObjectList, plus 9 template name, 10 English template
     * name, 11 user name, 12 avatar and 13 marking. Only columns 10 and 12 may be null: column 10
     * then becomes an empty string and column 12 stays null.
     */
    private List<ApprovalUserApplyAll> getObjectAllList(List<Object[]> allList){
        List<ApprovalUserApplyAll> approvalUserApplyAlls=new ArrayList();
        for(int i=0;i<allList.size();i++){
            Object[] objects=allList.get(i);
            ApprovalUserApplyAll approvalUserApplyAll=new ApprovalUserApplyAll();
            approvalUserApplyAll.setId(Long.valueOf(objects[0].toString()));
            approvalUserApplyAll.setUserId(Long.valueOf(objects[1].toString()));
            approvalUserApplyAll.setTemplateId(Long.valueOf(objects[2].toString()));
            approvalUserApplyAll.setCurrentProcessId(Long.valueOf(objects[3].toString()));
            approvalUserApplyAll.setState(objects[4].toString());
            approvalUserApplyAll.setContent(objects[5].toString());
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                approvalUserApplyAll.setCreateDate(simpleDateFormat.parse(objects[6].toString()));
                approvalUserApplyAll.setUpdateDate(simpleDateFormat.parse(objects[7].toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            approvalUserApplyAll.setDelFlag(Boolean.valueOf(objects[8].toString()));
            approvalUserApplyAll.setTemplateName(objects[9].toString());
            approvalUserApplyAll.setTemplateEnglishName(objects[10]!=null ? objects[10].toString() : "");
            approvalUserApplyAll.setUserName(objects[11].toString());
            approvalUserApplyAll.setAvatar(objects[12]==null ? null : objects[12].toString());
            approvalUserApplyAll.setMarking(Long.valueOf(objects[13].toString()));
            approvalUserApplyAlls.add(approvalUserApplyAll);
        }

        return approvalUserApplyAlls;
    }

    public List<ApprovalUserApply> findByUserIdAndCompanyIdAndContent(Long userId, Long companyId, String content) {
        // Wraps content in % wildcards so the query matches the text anywhere inside an apply's
        // content.
        return dao.findByUserIdAndCompanyIdAndContentLike(userId,companyId, "%" + content + "%");
    }

    public List<ApprovalUserApply> findByTemplateId(Long templateId) {

        return dao.findByTemplateId(templateId);
    }

    @Override
    public ApprovalUserApply findByApplyId(Long applyId) {
        return dao.findByIdAndDelFlagFalse(applyId);
    }

    public Object findMapByApplyId(Long applyId) {

        return dao.findMapByApplyId(applyId);
    }

    @Override
    public int findApprovalByParamsCount(Long userId, Long companyId, String allotState, String turnState) {

        return dao.findApprovalByParamsCount(userId,companyId, allotState, turnState);
    }

    public void updateByApplyId(Long currentProcessId, Long applyId) {
        dao.updateByApplyId(currentProcessId,applyId);
    }

    public void updateRecord(Long userId, Long companyId, Long applyId) {

        // Adds the next make-up punch for the user on the date from the apply's datetime form
        // field. It acts only when the user has an attendance rule whose shift allows make-up
        // signing and is enabled. Nothing is saved once the day's punches already reach the number
        // of slot boundaries.
        List<String> list = approvalUserApplyFormService.findByApplyId(applyId, Constants.TemplateFormType.datetime.getType());

        // Only the first datetime value is used; when there are no values, a null date is passed
        // to DateUtils.parseDate as is.
        String date = (list == null || list.size() == 0) ? null : list.get(0);

        //解析日期
        Date punchDay = DateUtils.parseDate(date);
        //根据用户查询签班规则
        AttendanceUser attendanceUser = attendanceUserService.findByUserIdAndDelFlagFalse(userId,companyId);

        if(!StringUtils.isEmpty(attendanceUser)){
            //根据班次id查询班次信息
            AttendanceClasses attendanceClasses = attendanceClassesService.findById(attendanceUser.getClassesId());
            //判断班次是否可以补签卡
            if(attendanceClasses.getWhetherMendSign()&&attendanceClasses.getStatus()){
                //根据班次的id查询生效周期内某天的对应的时间
                List<Map<String,Object>> timeList = attendanceWeekdayService.findByTypeTwo(attendanceUser.getClassesId(),punchDay);
                // Flat list of slot boundaries in the order begin, end, begin, end; two slots give
                // four entries, one for each expected punch.
                List<String> attendanceTimes = new ArrayList<>();

                // Slots come first from the weekly schedule of the effective period. Only when it
                // has none for that day is a separate workday entry for the shift and date looked
                // up. With neither, the list stays empty and nothing is saved.
                if(StringUtils.isEmpty(timeList) || timeList.size()==0) {
                    //根据班次的id查询周期外某天的工作时间
                    AttendanceWorkday attendanceWorkday = attendanceWorkdayService.findByClassesId(attendanceUser.getClassesId(),punchDay);
                    if(attendanceWorkday != null){
                        List<AttendanceTime> attendanceTimeList = attendanceTimeService.findByWorkdayIdAndDelFlagFalse(attendanceWorkday.getId());
                        for(AttendanceTime attendanceTime : attendanceTimeList){
                            attendanceTimes.add(attendanceTime.getBegin());
                            attendanceTimes.add(attendanceTime.getEnd());
                        }
                    }
                }else{
                    for (Map<String,Object> slot : timeList) {
                        attendanceTimes.add(slot.get("begin").toString());
                        attendanceTimes.add(slot.get("end").toString());
                    }
                }

                AttendanceUserRecord attendanceUserRecord = new AttendanceUserRecord();

                // The date is formatted again as yyyy-MM-dd, and this same string is both stored
                // on the record and used to count the day's punches.
                date = DateUtils.formatDate(punchDay,"yyyy-MM-dd");
                //插入签卡记录表
                attendanceUserRecord.setAttendanceDate(date);
                // 根据用户的签到时间查询用户签到的次数
                Integer degree = attendanceUserRecordService.findDegree(attendanceUser.getUserId(),attendanceUser.getCompanyId(),date);
                // 判断签到次数是否小于签卡时间总数
                if (degree < attendanceTimes.size()) {

                    // degree punches already exist, so the new record takes boundary number
                    // degree: with four boundaries and degree 1, the time is the first slot's end.
                    attendanceUserRecord.setStatus("准时");
                    attendanceUserRecord.setTime(attendanceTimes.get(degree));
                    // The last boundary gets next type "2", and its status becomes "出勤" only when
                    // the day's successful punches equal degree, for example three successes
                    // before the fourth punch. Earlier boundaries alternate between "0" at begins
                    // (even degree) and "1" at ends (odd degree).
                    if(attendanceTimes.size()-degree==1){
                        attendanceUserRecord.setNextType("2");
                        //查询时间段内成功签卡的时间
                        Integer times = attendanceUserRecordService.findSuccessTime(attendanceUser.getUserId(),date,attendanceUser.getCompanyId());
                        //判断所有已成功签卡的次数与签卡次数是否一致
                        if(times.equals(degree)){
                            attendanceUserRecord.setStatus("出勤");
                        }
                    }else{
                        attendanceUserRecord.setNextType(degree % 2 == 0 ? "0" : "1");
                    }

                    // The record is filed under the user and company from the attendance rule, not
                    // under the method's own userId and companyId arguments.
                    attendanceUserRecord.setSignResult("0");
                    attendanceUserRecord.setCompanyId(attendanceUser.getCompanyId());
                    attendanceUserRecord.setUserId(attendanceUser.getUserId());
                    attendanceUserRecordService.save(attendanceUserRecord);

                }
            }
        }
    }

    /**
     * 统计查询
     * @param statisticsModel
     * @param companyId
     * @return
     * @throws ParseException
     */
    public PageInfo<StatisticsListModel> findByStatisticsList(StatisticsModel statisticsModel,Long companyId) throws ParseException {
        // Only approved applies (applyThrough) are queried. The filter combination picks the
        // query: nothing set, a time range only, a user only, or a user with a time range. Each
        // branch that matches replaces pageInfo.
        int pageNo = StringUtils.isEmpty(statisticsModel.getPageNo()) ? 1 : statisticsModel.getPageNo();
        Pageable pageable = new PageRequest(pageNo - 1, Integer.valueOf(StringUtils.isNullToZero(statisticsModel.getPageSize())));
        PageInfo<StatisticsListModel> listModels = new PageInfo<>();
        PageInfo<ApprovalUserApply> pageInfo = null;

        if (StringUtils.isEmpty(statisticsModel.getUserId()) && StringUtils.isEmpty(statisticsModel.getBeginTime()) && StringUtils.isEmpty(statisticsModel.getEndTime())) {
            pageInfo = PageInfo.fromPage(dao.findByTemplateIdAndState(companyId, Constants.ApplyStatus.applyThrough.getType(),pageable));
        }

        if (statisticsModel.getEndTime() != null && statisticsModel.getBeginTime() != null && statisticsModel.getUserId() == null) {
            //根据时间段内查询用户所有申请过的考勤
            pageInfo = PageInfo.fromPage(dao.findByTemplateIdAndStateAndDate(companyId, Constants.ApplyStatus.applyThrough.getType(),statisticsModel.getBeginTime(),statisticsModel.getEndTime(), pageable));
        }
        if (!StringUtils.isEmpty(statisticsModel.getUserId()) && statisticsModel.getBeginTime() == null && statisticsModel.getEndTime() == null) {
            pageInfo = PageInfo.fromPage(dao.findByTemplateIdAndStateAndUserId(companyId,Constants.ApplyStatus.applyThrough.getType(), statisticsModel.getUserId(), pageable));
        }
        if (!StringUtils.isEmpty(statisticsModel.getUserId()) && statisticsModel.getBeginTime() != null && statisticsModel.getEndTime() != null) {
            //根据时间段内查询用户所有申请过的考勤
            pageInfo = PageInfo.fromPage(dao.findByTemplateIdAndStateAndUserIdAndTime(companyId,Constants.ApplyStatus.applyThrough.getType(), statisticsModel.getUserId(), statisticsModel.getBeginTime(), statisticsModel.getEndTime(), pageable));
        }

        // Any other combination, such as only one end of the range, leaves pageInfo null and
        // returns the new, unfilled PageInfo.
        if(pageInfo == null){
           return listModels;
        }
        List<ApprovalUserApply> list = pageInfo.getRows();
        List<StatisticsListModel> models = new ArrayList<>();
        for (ApprovalUserApply approvalUserApply : list) {
            // Each row reads its user's name and avatar and its template's name, so every apply on
            // the page needs both a user and a template loaded.
            StatisticsListModel statisticsListModel = new StatisticsListModel(approvalUserApply.getId(), approvalUserApply.getUserId(), approvalUserApply.getUser().getName(),
                    approvalUserApply.getUser().getAvatar(), approvalUserApply.getState(), approvalUserApply.getApprovalTemplate().getName(), approvalUserApply.getContent(), approvalUserApply.getCreateDate());
            models.add(statisticsListModel);
        }

        // Paging figures are copied from the query page, so the model list reports the same page
        // number, page count and total.
        listModels.setRows(models);
        listModels.setPages(pageInfo.getPages());
        listModels.setPageNo(pageInfo.getPageNo());
        listModels.setTotal(pageInfo.getTotal());

        return listModels;
    }

    public Double findTime(String startTime, String endTime, Long userId, Long companyId) {
        LeaveModel leaveModel = new LeaveModel();

        // Returns the working hours that the leave from startTime to endTime covers under the
        // user's shift. It returns 0.0 when the user has no rule or no enabled shift is found.
        leaveModel.setStart(DateUtils.parseDate(startTime));
        leaveModel.setEnd(DateUtils.parseDate(endTime));
        //处理时间
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        //根据用户查询签到规则
        AttendanceUser attendanceUser = attendanceUserService.findByUserIdAndDelFlagFalse(userId,companyId);
        if (attendanceUser == null) {
            return 0.0;
        }
        //根据规则查询班次
        AttendanceClasses attendanceClasses = attendanceClassesService.findByIdAndStatusTrue(attendanceUser.getClassesId());
        if (attendanceClasses == null) {
            return 0.0;
        }

        List<AttendanceHolidays> attendanceHolidays = null;
        // Holidays are loaded only for shifts flagged legal; otherwise null is passed on to
        // getAttendanceTime.
        if (attendanceClasses.getLegal()) {
            attendanceHolidays = attendanceHolidaysService.findHolidays();
        }

        // Weekday schedules are fetched from one day before the leave start, and the shift's
        // workday entries are fetched once as a map, so the per-day loop needs no further schedule
        // queries.
        List<AttendanceWeekday> attendanceWeekdays = attendanceWeekdayService.findByClassId(attendanceClasses.getId(), addDateNum(leaveModel.getStart(),-1));
        Map<String, AttendanceWorkday> allWorkDay = attendanceWorkdayService.getAllWorkDay(attendanceClasses.getId());

        // Each element covers one calendar day with its own HH:mm window, built by deal.
        List <DealTimeModel> dealTimeModels = deal(leaveModel);
        long minute = 0;
        for(DealTimeModel dealTimeModel : dealTimeModels){
            List<AttendanceTime> attendanceTimes = attendanceUserRecordService.getAttendanceTime(DateUtils.parseDate(dealTimeModel.getDay()), attendanceClasses
                    , attendanceHolidays, attendanceWeekdays, allWorkDay);
            // Days for which getAttendanceTime returns null add nothing.
            if(attendanceTimes == null){
                continue;
            }
            for(AttendanceTime timeModel : attendanceTimes){
                String start;
                // Clips the slot to the day's window by plain string comparison, which orders
                // zero-padded HH:mm text correctly. For example, window 10:30–24:00 and slot
                // 09:00–12:00 give start 10:30 and end 12:00.
                if(dealTimeModel.getStartTime().compareTo(timeModel.getBegin()) > 0){
                    start = dealTimeModel.getStartTime();
                } else {
                    start = timeModel.getBegin();
                }
                String end;
                if(dealTimeModel.getEndTime().compareTo(timeModel.getEnd()) > 0){
                    end = timeModel.getEnd();
                } else {
                    end = dealTimeModel.getEndTime();
                }
                // Slots that do not overlap the window, or touch it only at one instant, add
                // nothing.
                if(start.compareTo(end) >= 0 ){
                    continue;
                }
                try {
                    // Adds the minutes between the clipped ends on that day; 10:30 to 12:00 adds
                    // 90.
                    minute += (simpleDateFormat.parse(dealTimeModel.getDay() + " " + end).getTime() - simpleDateFormat.parse(dealTimeModel.getDay() + " " + start).getTime()) / (60 * 1000);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // Floating-point division keeps fractions, so 90 minutes return 1.5 hours.
        return minute/60.0;
    }

    //处理时间
    public List<DealTimeModel> deal(LeaveModel leaveModel){
        // Splits the leave into one DealTimeModel per calendar day, from the start date through
        // the end date. The first day starts at the leave's start time and the last day ends at
        // its end time; days in between run from 00:00 to 24:00. A single-day leave therefore
        // keeps both of its own times.
        DealTimeModel dealTimeModel;
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormatTwo=new SimpleDateFormat("HH:mm");
        Date date = leaveModel.getStart();
        List<DealTimeModel> dealTimeModels=new ArrayList<>();
        int days =0;
        try {
            // Both ends are cut to midnight by formatting and parsing again as yyyy-MM-dd, so days
            // is the whole-day gap. A leave from 14:00 on one day to 10:00 two days later gives
            // days 2 and three windows: 14:00–24:00, 00:00–24:00 and 00:00–10:00.
            days = (int) ((simpleDateFormat.parse(simpleDateFormat.format(leaveModel.getEnd())).getTime() - simpleDateFormat.parse(simpleDateFormat.format(leaveModel.getStart())).getTime()) / (24 * 60 * 60 * 1000));

            // If the end date falls before the start date, days is negative and the list stays
            // empty, so findTime returns 0.0.
            for(int i = 0;i <= days ; i++){
                dealTimeModel =new DealTimeModel();
                dealTimeModel.setStartTime("00:00");
                dealTimeModel.setEndTime("24:00");
                if(i==0){
                    dealTimeModel.setStartTime(simpleDateFormatTwo.format(leaveModel.getStart()));
                }
                if(i == days){
                    dealTimeModel.setEndTime(simpleDateFormatTwo.format(leaveModel.getEnd()));
                }
                // date moves forward from the leave start by one day per element and supplies each
                // window's yyyy-MM-dd day.
                dealTimeModel.setDay(simpleDateFormat.format(date));
                date = this.addDateNum(date, 1);
                dealTimeModels.add(dealTimeModel);
            }

        } catch (ParseException e) {
            // The only parse happens before the loop, so a failure returns an empty list.
            e.printStackTrace();
        }

        return  dealTimeModels;
    }

    /**
     * 计算 相加 相减 天数
     *
     * @param date
     * @param num:正数为加,负数为减
     * @return
     */
    public Date addDateNum(Date date, int num) {
        // 使用默认时区和语言环境获得一个日历，在用Calendar.add按照单个字段进行时间的增减
        Calendar ca = new GregorianCalendar();
        // 设置为传入的时间
        ca.setTime(date);
        // 按天数增减
        ca.add(Calendar.DAY_OF_MONTH, num);
        // 获取更改后的日期
        date = ca.getTime();
        // Calendar.add carries over month and year boundaries, so the last day of a month plus one
        // is the first day of the next month; the caller's Date object is not changed.
        return date;
    }
}
