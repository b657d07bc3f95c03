/*
 * Result codes, each with a Chinese and an English message. The codes fall into groups: 200, 400,
 * 500 and 501 are general, and the thousands name a domain: 1xxx accounts, login and SMS codes,
 * 2xxx companies, departments and positions, 3xxx projects and tasks, 4xxx files and folders, 5xxx
 * meetings and meeting rooms, 6xxx WiFi settings. getMessage chooses between the two texts.
 */
package com.ym.tlifang;

/**
 * Codes and messages of ResultModel: a Chinese message, or the English one for
 * LanguageType.US callers.
 */
public enum ResultStatus {

    /**
     * isSuccess compares a result's code with this code of 200, so no other constant may use 200.
     */
    SUCCESS(200, "成功", "Success"),
    PARAM_ERROR(400, "参数错误", "Invalid parameter"),
    SYS_ERROR(500, "系统错误", "System error"),
    SYS_BUSY(501, "系统繁忙", "System busy"),

    /**
     * Account and login failures, including SMS codes that are wrong or missing.
     */
    ACCOUNT_NO_EXIST(1001, "账号不存在", "Account does not exist"),
    PASSWORD_ERROR(1002, "密码错误", "Wrong password"),
    ARED_CODE(1003, "区号错误", "Wrong area code"),
    SMSCODE_NO_EXIST(1004, "验证码不存在或已过期", "Verification code does not exist or has expired"),
    SMSCODE_ERROR(1005, "验证码错误", "Wrong verification code"),
    VERSION_NO_EXIST(1006, "版本不存在", "Version does not exist"),

    /**
     * Company, department and position lookups, and duplicate members or positions.
     */
    COMPANY_NO_EXIST(2001, "团队不存在", "Team does not exist"),
    COMPANYMEMBERS_NO_EXIST(2002, "团队成员不存在", "Team member does not exist"),
    DEPARTMENTMEMBERS_EXIST(2003, "部门成员已存在", "Department member already exists"),
    DEPARTMENTMEMBERS_NO_EXIST(2004, "部门成员不存在", "Department member does not exist"),
    DEPARTMENT_OWNER_NO_EXIST(2005, "部门不存在", "Department does not exist"),
    POSITION_REPEAT_EXIST(2006, "职位已存在", "Position already exists"),
    POSITION_NO_EXIST(2007, "职位不存在", "Position does not exist"),

    /**
     * Project, member, color, logo, task, follower and panel errors.
     */
    PROJECT_NO_EXIST(3001, "项目不存在", "Project does not exist"),
    PROJECTINFO_NO_EXIST(3002, "项目信息不存在", "Project information does not exist"),
    PROJECTINFO_NO_LIMITS(3003, "没有项目操作权限", "No permission for this project"),
    PROJECTMEMBER_NO_EXIST(3004, "项目成员不存在", "Project member does not exist"),
    PROJECTMEMBER_REOEAT_EXIST(3005, "项目成员已存在", "Project member already exists"),
    PCOLOR_NO_EXIST(3006, "项目颜色不存在", "Project color does not exist"),
    PLOGO_NO_EXIST(3007, "项目图标不存在", "Project logo does not exist"),
    TASK_NO_EXIST(3008, "任务不存在", "Task does not exist"),
    TASKCONCERN_EXIST(3009, "任务关注者已存在", "Task follower already exists"),
    TASKCONCERN_NO_EXIST(3010, "任务关注者不存在", "Task follower does not exist"),
    TASKPANEL_NO_EXIST(3011, "任务面板不存在", "Task panel does not exist"),

    /**
     * File and folder errors, covering names, administrators, members, moves and renames.
     */
    FILE_NO_EXIST(4001, "文件不存在", "File does not exist"),
    FILE_NAME_EXIST(4002, "文件名已存在", "File name already exists"),
    FILE_FOLDER_NO_EXIST(4003, "文件夹不存在", "Folder does not exist"),
    FILE_FOLDER_NAME_EXIST(4004, "文件夹名已存在", "Folder name already exists"),
    FILE_FOLDER_ADMIN_NO_EXIST(4005, "文件夹管理员不存在", "Folder administrator does not exist"),
    FILE_FOLDER_POWER_ADMIN_NO_EXIST(4006, "没有文件夹管理权限", "No permission to manage this folder"),
    FILE_FOLDER_POWER_ADMIN_CONNOT_EXIST(4007, "文件夹管理员不能执行此操作", "The folder administrator cannot do this"),
    FILE_FOLDER_POWER_USER_EXIST(4008, "文件夹成员已存在", "Folder member already exists"),
    FILE_FOLDER_POWER_USER_NO_EXIST(4009, "文件夹成员不存在", "Folder member does not exist"),
    ROOT_FILE_FOLDER_NOT_MOVE(4010, "根文件夹不能移动", "A root folder cannot be moved"),
    RENAME_FAILED(4011, "重命名失败", "Rename failed"),

    /**
     * Meeting and meeting room errors, covering bookings that overlap and deletions that are
     * refused.
     */
    MEETING_NO_EXIST(5001, "会议不存在", "Meeting does not exist"),
    MEETING_TIME_EXIST(5002, "会议室该时间段已被占用", "The meeting room is booked at that time"),
    MEETING_INITIATOR_DELETE(5003, "只有会议发起人可以删除会议", "Only the initiator can delete the meeting"),
    MEETING_PROCESSING_NOT_DELETE(5004, "会议进行中，不能删除", "A meeting under way cannot be deleted"),
    MEETING_DELETE_ERROR(5005, "会议删除失败", "Failed to delete the meeting"),
    MEETING_ROOM_NO_EXIST(5006, "会议室不存在", "Meeting room does not exist"),
    MEETING_ROOM_NOT_DELETE(5007, "会议室有未结束的会议，不能删除", "The meeting room has meetings not yet ended and cannot be deleted"),

    /**
     * WiFi settings.
     */
    WIFI_THROUGH(6001, "WiFi数量超过上限", "Too many WiFi entries"),
    WIFI_NO_EXIST(6002, "没有操作权限", "No permission");

    /**
     * Every field is final and is set only by the constructor, so each constant's code and texts
     * stay fixed.
     */
    private final int code;
    private final String message;
    private final String messageEnglish;

    ResultStatus(int code, String message, String messageEnglish) {
        this.code = code;
        this.message = message;
        this.messageEnglish = messageEnglish;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only the exact string "US" selects English. For example, null, "CN" or "us" all return the
     * Chinese message.
     */
    public String getMessage(String languageType) {
        return Constants.LanguageType.US.getName().equals(languageType) ? messageEnglish : message;
    }
}
