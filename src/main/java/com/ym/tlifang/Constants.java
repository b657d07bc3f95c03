package com.ym.tlifang;

/**
 * Codes and texts shared by the services. Where the native SQL or the code names a literal, the
 * value here is that literal.
 */
public final class Constants {

    private Constants() {
    }

    /** Redis key prefix of the next punch reminder: SCHEDULE + slotNo + "_" + companyId + "_" + classId. */
    public static final String SCHEDULE = "schedule_attendance_";
    /** Redis key prefix of a task reminder: SCHEDULE_TASK + taskId. */
    public static final String SCHEDULE_TASK = "schedule_task_";
    /** Redis key prefix that rolls a repeating meeting on at its end: SCHEDULE_MEETING + meetingId. */
    public static final String SCHEDULE_MEETING = "schedule_meeting_loop_";
    /** Redis key prefix of a meeting start reminder: SCHEDULE_MEETING_TIME + meetingId. */
    public static final String SCHEDULE_MEETING_TIME = "schedule_meeting_remind_";
    /** Minutes from a meeting's begin to its reminder (negative: before the begin). */
    public static final int MEETING_REMIND_TIME = -15;
    /** Redis key prefix of an SMS code: SMSCODE + mobile + "_" + type. */
    public static final String SMSCODE = "smscode_";
    /** Area code used when a login gives none. */
    public static final String CHINAAREACODE = "86";
    /** Prefix of a stored file's public URL (before its cdn key). */
    public static final String QINIU_ADDRESS = "http://cdn.example.com/";
    /** Suffix that turns a Qiniu file URL into a download. */
    public static final String QINIU_LAST_ADDRESS = "?attname=";
    /** Foreign pushes show a notification (true) or carry data only (false). */
    public static final Boolean SHOWFLAG = true;
    public static final int SIXTY = 60;
    public static final Integer ZERO_INTEGER = 0;

    /** Language of the caller. */
    public enum LanguageType {
        CN("CN"), US("US");
        private final String name;
        LanguageType(String name) { this.name = name; }
        public String getName() { return name; }
    }

    /** State of an approval apply (tlf_approval_user_apply.state). */
    public enum ApplyStatus {
        applyDoing("1"), applyWithdraw("2"), applyTurnBatch("4"), applyThrough("5"), applyInterrupt("6");
        private final String type;
        ApplyStatus(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Sign of the approval templates that attendance counts (tlf_approval_template.sign). */
    public enum AttendanceCount {
        leave("1"), retroactive("2"), overtime("3");
        private final String type;
        AttendanceCount(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Field type of an approval template form. */
    public enum TemplateFormType {
        datetime("datetime");
        private final String type;
        TemplateFormType(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Weekday as Calendar.DAY_OF_WEEK: "1" Sunday ... "7" Saturday. */
    public enum WorkdayType {
        attendSun("1"), attendMon("2"), attendTue("3"), attendWed("4"), attendThu("5"), attendFri("6"), attendSat("7");
        private final String type;
        WorkdayType(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Exceptions of an attendance day, as written in tlf_attendance_day_count.reason. */
    public enum AttendanceSituation {
        later("迟到", "Late"), early("早退", "Left early"), noSign("未签到", "Not signed in"), outsideAttendance("外勤", "Field work");
        private final String name;
        private final String nameEnglish;
        AttendanceSituation(String name, String nameEnglish) { this.name = name; this.nameEnglish = nameEnglish; }
        public String getName() { return name; }
        public String getNameEnglish() { return nameEnglish; }
    }

    /** Company membership audit state (tlf_company_member_info.status). */
    public enum AuditStatus {
        AuditMember("0"), adopt("1"), reject("2");
        private final String type;
        AuditStatus(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Company role (tlf_company_member_info.manager). */
    public enum ManagerStatus {
        companyOrdinaryMember("0"), companyOwner("1"), companyManager("2");
        private final String type;
        ManagerStatus(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Department role (tlf_company_user_relation.executive). */
    public enum ExecutiveStatus {
        departmentOrdinaryMember("0"), departmentExecutive("1");
        private final String type;
        ExecutiveStatus(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Owner kind of a file or folder: a team (company) or a project. */
    public enum FileType {
        team("1"), project("2");
        private final String type;
        FileType(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Star flag of a project membership (tlf_project_user.status). */
    public enum AsteriskStatus {
        noAsterisk("0"), asterisk("1");
        private final String type;
        AsteriskStatus(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Project role (tlf_project_user.type); the owner succession takes the lowest other type. */
    public enum TypeStatus {
        projectOwner("1"), projectManager("2"), projectOrdinaryMember("3");
        private final String type;
        TypeStatus(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Project state (tlf_project.status). */
    public enum ProjectStatus {
        projectConduct("0"), projectAccomplish("1"), projectDiscontinue("2");
        private final String type;
        ProjectStatus(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Loop of a task (loop JSON "type") or a meeting (loopSign); customWeekly/customManthly are the loop's "customType". */
    public enum LoopTaskType {
        noRepeat("0"), everyday("1"), weekly("2"), manthly("3"), customWeekly("1"), customManthly("2");
        private final String type;
        LoopTaskType(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Subtask state. */
    public enum Subtask {
        complete(1);
        private final Integer type;
        Subtask(Integer type) { this.type = type; }
        public Integer getType() { return type; }
    }

    /** Proclamation state (tlf_proclamation.status). */
    public enum ProclamationStatus {
        publish("1");
        private final String type;
        ProclamationStatus(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Proclamation kind (tlf_proclamation.type); "2" means every kind in the inbox list. */
    public enum ProclamationType {
        companyNews("0"), transactionNotice("1");
        private final String type;
        ProclamationType(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Claim "type" of a JWT. */
    public enum TokenType {
        refreshToken("refresh");
        private final String type;
        TokenType(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Intent of a device push. */
    public enum IntentType {
        systemNotice("systemNotice");
        private final String type;
        IntentType(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Who sent a notice (tlf_notice.originator_type). */
    public enum Originator {
        company("1"), member("2");
        private final String type;
        Originator(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** What a notice belongs to (tlf_notice.parent_type_id). */
    public enum NoticeParentType {
        company("1"), project("2"), task("3"), approval("4"), proclamation("5"), attendance("6"), agenda("7"), workReport("8"), meeting("9");
        private final String type;
        NoticeParentType(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Kind of a notice (tlf_notice.type). */
    public enum NoticeType {
        applyAdd("1"), companyAdd("2"), companySetInfo("3"), rejectAdd("4"), companyDelInfo("5"), companyexit("6"),
        companySetManager("7"), companyDelManager("8"), companyMakeOver("9"), CompanyDel("10"),
        projectSetInfo("11"), personAttend("12"), getProjectDelInfo("13"), PersonExit("14"), ProjectMakeOver("15"),
        ProjectReactivate("16"), projectFinish("17"), projectSetManager("18"), projectDelManager("19"),
        taskConcern("20"), meetingBegin("21"), proclamationNews("22"), proclamationNotice("23");
        private final String type;
        NoticeType(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Text pieces of a notice's msg / msgEn. */
    public enum NoticeContent {
        applyCompany("申请加入", " applied to join "),
        wishAddCompany("恭喜你加入", "Congratulations on joining "),
        startWork("，开始工作吧", ", let's get to work"),
        welcome("欢迎", "Welcome! "),
        addCompany("加入", " joined "),
        rejectYouAddCompany("拒绝了你加入", "Your request was declined by "),
        removeCompany("将你移出了", " removed you from "),
        exitCompany("退出了", " left "),
        setYouTO("将你设为", " set you as "),
        companyManager("团队管理员", "administrator of "),
        companyMember("团队成员", "member of "),
        letCompany("将团队", " transferred the team "),
        letToYou("转让给你", " to you"),
        delCompany("解散了团队", " dissolved the team "),
        letProject("将项目", " made the project "),
        removeToYou("移交给你", " yours"),
        restart("重新激活", " active again"),
        finishProject("完成了项目", " completed the project "),
        addYouToProject("将你加入了项目", " added you to the project "),
        addProject("加入了项目", " joined the project "),
        exitProject("退出了项目", " left the project "),
        removeProject("将你移出了项目", " removed you from the project "),
        setProject("将你设为项目", " set you as "),
        manager("的管理员", "manager of the project "),
        member("的成员", "member of the project "),
        pointConcern("你被设为任务关注者", "You were added as a follower of a task"),
        youHaveOneMeet("你有一个会议：", "You have a meeting: "),
        attendOnTime("，请准时参加", ", please attend on time"),
        releaseNews("发布了企业新闻：", " published company news: "),
        releaseProclamation("发布了事务通知：", " published a notice: ");
        private final String name;
        private final String nameEnglish;
        NoticeContent(String name, String nameEnglish) { this.name = name; this.nameEnglish = nameEnglish; }
        public String getName() { return name; }
        public String getNameEnglish() { return nameEnglish; }
    }

    /** Title of a device push. */
    public enum TitleNotify {
        company("团队", "Team"), project("项目", "Project"), projectDel("项目删除", "Project deleted"), task("任务", "Task"),
        news("企业新闻", "Company news"), notice("事务通知", "Notice");
        private final String name;
        private final String englishName;
        TitleNotify(String name, String englishName) { this.name = name; this.englishName = englishName; }
        public String getName() { return name; }
        public String getEnglishName() { return englishName; }
    }

    /** Text pieces of a device push. */
    public enum ContentNotify {
        transferCompany("将团队", " transferred the team "),
        delCompany("解散了团队", " dissolved the team "),
        shiftCompany("你已被移出团队", "You were removed from the team "),
        exitCompany("退出了团队", " left the team "),
        settingManager("将你设为", " set you as administrator of "),
        settingmember("将你设为", " set you as member of "),
        projectInvitation("邀请你加入项目", " invited you to the project "),
        handOverProject("将项目", " handed a project over to you"),
        finishProject("完成了项目", " completed the project "),
        delProject("已被删除", " has been deleted"),
        shiftOutProject("将你移出了项目", " removed you from the project "),
        exitProject("退出了项目", " left the project "),
        joinProject("加入了项目", " joined the project "),
        taskParticipationDel("将你移出", " removed you from the participants of the task "),
        taskParticipationAdd("将你设为", " added you to the participants of the task "),
        news("发布了企业新闻：", " published company news: "),
        notice("发布了事务通知：", " published a notice: ");
        private final String name;
        private final String englishName;
        ContentNotify(String name, String englishName) { this.name = name; this.englishName = englishName; }
        public String getName() { return name; }
        public String getEnglishName() { return englishName; }
    }

    /** What a dynamic (activity) belongs to (tlf_dynamic.parent_type). */
    public enum DynamicParentType {
        company("1"), project("2"), task("3");
        private final String type;
        DynamicParentType(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** What a dynamic is about (tlf_dynamic.originator_type). */
    public enum DynamicOriginatorType {
        project("project"), projectMember("projectMember"), task("task"), subtask("subtask"), notice("notice"),
        approval("approval"), attendance("attendance"), attendanceOutside("attendanceOutside"),
        companyManager("companyManager"), onboarding("onboarding"), document("document"), fileFolder("fileFolder");
        private final String type;
        DynamicOriginatorType(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Action of a dynamic (tlf_dynamic.action). */
    public enum DynamicActionType {
        attendance("attendance"), companyMember("companyMember"), companyAddManager("companyAddManager"),
        cmpanyDelManager("companyDelManager"), postProject("postProject"), completeProject("completeProject"),
        documentDelete("documentDelete"), fileFolderAdd("fileFolderAdd");
        private final String type;
        DynamicActionType(String type) { this.type = type; }
        public String getType() { return type; }
    }

    /** Text pieces of a dynamic's content / contentEnglish. */
    public enum DynamicType {
        addCompany("加入了团队", "joined the team"),
        setCompanyManager("设置了团队管理员", "set a team administrator"),
        cancelManager("取消了团队管理员", "removed a team administrator"),
        createFile("创建了文件夹", "created a folder"),
        delFilePackage("删除了文件夹 ", "deleted folders "),
        andFile(" 和文件 ", " and files "),
        delFile("删除了文件 ", "deleted files "),
        moveProject("移交了项目", "handed over the project"),
        commitProject("完成了项目", "completed the project"),
        attendanceIn("准时上班了", "Signed in on time"),
        attendanceOut("准时下班了", "Signed out on time"),
        attendanceEarly("早退", "Left "),
        attendanceEarlyTime("分钟下班了", " minutes early"),
        attendanceEarlyHour("小时下班了", " hours early"),
        attendanceLater("迟到", "Signed in "),
        attendanceLaterTime("分钟上班了", " minutes late"),
        attendanceLaterHour("小时上班了", " hours late");
        private final String name;
        private final String nameEnglish;
        DynamicType(String name, String nameEnglish) { this.name = name; this.nameEnglish = nameEnglish; }
        public String getName() { return name; }
        public String getNameEnglish() { return nameEnglish; }
    }
}
