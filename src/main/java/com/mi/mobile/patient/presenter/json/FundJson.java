/*
 * Converts fundraising-project server responses into app data objects: project lists and detail,
 * banners, donation records, dynamics, drafts and payment-target info. Methods that take a list
 * append to it in place. Methods that return a value give the built object, or null when the
 * top-level JSON or its wrapper object is absent. Donation records from "donationRecord" and
 * "myInfo" share parseFundRecordData. Dynamics are delegated to DynamicJson.paserDynamic, and list
 * and detail cover photos go through the inherited parseFileData. No state is kept between calls.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.presenter.data.BannerImage;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.FundData;
import com.mi.mobile.patient.presenter.data.FundProjectData;
import com.mi.mobile.patient.presenter.data.FundRecordData;
import com.mi.mobile.patient.presenter.data.FundTargetData;
import com.mi.mobile.patient.presenter.data.ProjectAlbumData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundJson extends BaseJson {
    /**
     * Reads the "infos" array and turns each non-null entry into a FundData appended to dataList.
     * Amounts and progress are kept as the strings the server sends. A missing or empty array
     * leaves the list unchanged.
     */
    public void paserFundListJson(JSONObject jsonObj, List<FundData> dataList) {
        if (jsonObj == null || jsonObj.equals("")) {
            return;
        }
        JSONArray jArray = jsonObj.optJSONArray("infos");
        if (jArray != null && jArray.length() != 0) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.optJSONObject(i);
                if (jObj != null && !jObj.equals("")) {
                    FundData data = new FundData();
                    data.setRemoteId(jObj.optString("_id"));
                    data.setProjectNo(jObj.optString("projectNo"));
                    data.setTitle(jObj.optString("title"));
                    data.setMoneyTotal(jObj.optString("targetAmount"));
                    data.setMoneyFinished(jObj.optString("raisedAmount"));
                    data.setDonorNum(jObj.optInt("donationCount"));
                    data.setProgress(jObj.optString("progress"));
                    data.setContent(jObj.optString("content"));
                    data.setUserFor(jObj.optString("purpose"));
                    data.setStartTime(jObj.optString("createTime"));
                    data.setStatus(jObj.optInt("status"));

                    // Only the first element of "photos" is used, and its small URL becomes the
                    // cover photo. Without photos the field stays unset.
                    JSONArray fileArr = jObj.optJSONArray("photos");
                    if (fileArr != null && fileArr.length() > 0) {
                        JSONObject jFileObj = fileArr.optJSONObject(0);
                        FileData file = parseFileData(jFileObj);
                        data.setPhoto(file.getSmallUrl());
                    }
                    dataList.add(data);
                }
            }
        }
    }

    /**
     * Both the top-level object and its "info" wrapper must be present, otherwise null is
     * returned. Unlike the list parser, progress defaults to "0" when absent, where plain
     * optString would give "". Launcher defaults to false.
     */
    public FundData paserFundDetailJson(JSONObject jsonObj) {
        if (jsonObj == null || jsonObj.equals("")) {
            return null;
        }
        JSONObject infoJson = jsonObj.optJSONObject("info");
        if (infoJson == null || "".equals(infoJson)) {
            return null;
        }
        FundData data = new FundData();
        data.setRemoteId(infoJson.optString("_id"));
        data.setProjectNo(infoJson.optString("projectNo"));
        data.setMoneyTotal(infoJson.optString("targetAmount"));
        data.setMoneyFinished(infoJson.optString("raisedAmount"));
        data.setDonorNum(infoJson.optInt("donationCount"));
        data.setProgress(infoJson.optString("progress", "0"));
        data.setStatus(infoJson.optInt("status"));
        data.setRemainDays(infoJson.optInt("remainDays"));
        data.setUserFor(infoJson.optString("purpose"));
        data.setLaunchType(infoJson.optInt("launchType"));
        data.setEnUrl(infoJson.optString("enUrl"));
        data.setDescWebUrl(infoJson.optString("website"));
        data.setLauncher(infoJson.optBoolean("launcher",false));
        data.setStartTime(infoJson.optString("createTime"));
        data.setTitle(infoJson.optString("title"));
        data.setContent(infoJson.optString("content"));
        data.setDescription(infoJson.optString("description"));
        data.setShareUrl(infoJson.optString("shareUrl"));

        // A UserData is always created and attached, even without "userVo". Its name comes from
        // "applyName" on the info object, not from userVo.
        UserData userData = new UserData();
        JSONObject userJson = infoJson.optJSONObject("userVo");
        if (userJson != null && !"".equals(userJson)) {
            userData.setUserObjId(userJson.optString("userId"));
            userData.setMobile(userJson.optString("mobile"));
            JSONObject photoJson = userJson.optJSONObject("photo");
            if (photoJson != null && !"".equals(photoJson)) {
                // The user avatar takes the small-size URL, "fileSurl".
                userData.setAvatar(photoJson.optString("fileSurl"));
            }
            userData.setUsername(userJson.optString("userAlia"));
        }
        userData.setName(infoJson.optString("applyName"));

        data.setUserVo(userData);

        // The album list is set only when "albumFiles" has entries, otherwise photoList is not
        // touched. Each entry carries a type, a videoUrl defaulting to "", an optional nested
        // "files" object with four URLs, and a title.
        JSONArray albumJsonArr = infoJson.optJSONArray("albumFiles");
        if (albumJsonArr != null && albumJsonArr.length() > 0) {
            List<ProjectAlbumData> projectAlbumDatas = new ArrayList<>();
            for (int index = 0; index < albumJsonArr.length(); index++) {
                JSONObject albumJson = albumJsonArr.optJSONObject(index);
                ProjectAlbumData projectAlbumData = new ProjectAlbumData();
                projectAlbumData.setType(albumJson.optInt("type"));
                projectAlbumData.setVideoUrl(albumJson.optString("videoUrl", ""));
                JSONObject fileJson = albumJson.optJSONObject("files");
                if (fileJson != null && !"".equals(fileJson)) {
                    FileData fileData = new FileData();
                    fileData.setBigUrl(fileJson.optString("fileBurl"));
                    fileData.setMidUrl(fileJson.optString("fileMurl"));
                    fileData.setSmallUrl(fileJson.optString("fileSurl"));
                    fileData.setVoiceUrl(fileJson.optString("soundUrl"));
                    projectAlbumData.setFileData(fileData);
                }
                projectAlbumData.setTitle(albumJson.optString("title"));
                projectAlbumDatas.add(projectAlbumData);
            }
            data.setPhotoList(projectAlbumDatas);
        }

        // Applies the same first-photo rule as the list parser, storing the small URL of the first
        // "photos" element.
        JSONArray fileArr = infoJson.optJSONArray("photos");
        if (fileArr != null && fileArr.length() > 0) {
            JSONObject jFileObj = fileArr.optJSONObject(0);
            FileData file = parseFileData(jFileObj);
            data.setPhoto(file.getSmallUrl());
        }

        // Share content comes from "abstracts", and the share image uses the medium URL
        // "fileMurl".
        JSONObject shareJson = infoJson.optJSONObject("shareInfoVo");
        if (shareJson != null && !shareJson.equals("")) {
            data.setShareContent(shareJson.optString("abstracts"));
            data.setShareTitle(shareJson.optString("title"));
            JSONObject photoObj = shareJson.optJSONObject("photo");
            if (photoObj != null && !photoObj.equals("")) {
                data.setSharePhoto(photoObj.optString("fileMurl"));
            }
        }

        JSONObject interactFlagVo = infoJson.optJSONObject("interactFlagVo");
        if (interactFlagVo != null && !"".equals(interactFlagVo)) {
            // Only a collectFlag of exactly 1 marks the project as collected. Any other value,
            // including the default 0 when the key is absent, clears it. Without "interactFlagVo"
            // the collected state is left as FundData holds it.
            int collectFlag = interactFlagVo.optInt("collectFlag", 0);// 1：已收藏
            if (collectFlag == 1) {
                data.setCollected(true);
            } else {
                data.setCollected(false);
            }

        }

        return data;
    }

    /**
     * Banners come from "infos". Here "photo" is read as a plain string URL rather than a nested
     * object. Share info is parsed the same way as in the detail parser.
     */
    public void paserFundBannerListJson(JSONObject jsonObj, List<BannerImage> dataList) {
        if (jsonObj == null || jsonObj.equals("")) {
            return;
        }
        JSONArray jArray = jsonObj.optJSONArray("infos");
        if (jArray != null && jArray.length() != 0) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.optJSONObject(i);
                if (jObj != null && !jObj.equals("")) {
                    BannerImage data = new BannerImage();
                    data.setType(jObj.optInt("type"));
                    data.setProjectNo(jObj.optString("projectNo"));
                    data.setTitle(jObj.optString("title"));
                    data.setImageUrl(jObj.optString("photo"));
                    data.setWebUrl(jObj.optString("webUrl"));
                    JSONObject shareJson = jObj.optJSONObject("shareInfoVo");
                    if (shareJson != null && !shareJson.equals("")) {
                        data.setShareContent(shareJson.optString("abstracts"));
                        data.setShareTitle(shareJson.optString("title"));
                        JSONObject photoObj = shareJson.optJSONObject("photo");
                        if (photoObj != null && !photoObj.equals("")) {
                            data.setSharePhoto(photoObj.optString("fileMurl"));
                        }
                    }
                    dataList.add(data);
                }
            }
        }
    }

    /**
     * Returns null, not an empty list, when "donationRecord" is missing or empty. Otherwise it
     * returns a new list of the parsed records, with null elements skipped.
     */
    public List<FundRecordData> paserFundRecordListJson(JSONObject jsonObj) {
        if (jsonObj == null || jsonObj.equals("")) {
            return null;
        }
        List<FundRecordData> recordDatas = null;
        JSONArray recordJsonArr = jsonObj.optJSONArray("donationRecord");
        if (recordJsonArr != null && recordJsonArr.length() > 0) {
            recordDatas = new ArrayList<>();
            for (int index = 0; index < recordJsonArr.length(); index++) {
                JSONObject recordJson = recordJsonArr.optJSONObject(index);
                FundRecordData recData = parseFundRecordData(recordJson);
                if (recData != null) {
                    recordDatas.add(recData);
                }
            }
        }
        return recordDatas;
    }

    /**
     * Maps one donation record. The rank comes from "rowno" and the grade from "level", and
     * "hasThx" is kept as a string. A null record gives null, which callers use to skip it.
     */
    private FundRecordData parseFundRecordData(JSONObject recordJson) {
        if (recordJson == null || recordJson.equals("")) {
            return null;
        }
        FundRecordData recData;
        recData = new FundRecordData();
        recData.setRecordId(recordJson.optString("recordId"));
        recData.setProjectNo(recordJson.optString("projectNo"));
        recData.setUserId(recordJson.optString("userId"));
        recData.setMobile(recordJson.optString("mobile"));
        recData.setPhoto(recordJson.optString("photo"));
        recData.setUserAlia(recordJson.optString("userAlia"));
        recData.setAmount(recordJson.optString("amount"));
        recData.setHasThx(recordJson.optString("hasThx"));
        recData.setCreateTime(recordJson.optString("createTime"));
        recData.setRankNum(recordJson.optInt("rowno"));
        recData.setGrade(recordJson.optInt("level"));
        return recData;
    }

    /**
     * Applies the same per-record parsing as the list-returning overload, but appends to the
     * caller's list. A missing array leaves the list unchanged.
     */
    public void paserFundRecordListJson(JSONObject jsonObj, List<FundRecordData> dataList) {
        if (jsonObj == null || jsonObj.equals("")) {
            return;
        }
        JSONArray recordJsonArr = jsonObj.optJSONArray("donationRecord");
        if (recordJsonArr != null && recordJsonArr.length() > 0) {
            for (int index = 0; index < recordJsonArr.length(); index++) {
                JSONObject recordJson = recordJsonArr.optJSONObject(index);
                FundRecordData recData = parseFundRecordData(recordJson);
                if (recData != null) {
                    dataList.add(recData);
                }
            }
        }
    }

    /**
     * The current user's record sits under "myInfo". When it is absent, parseFundRecordData
     * receives null and this method returns null.
     */
    public FundRecordData paserMineFundRecordInfoJson(JSONObject jsonObj) {
        if (jsonObj == null || jsonObj.equals("")) {
            return null;
        }
        FundRecordData recData = null;
        JSONObject recordJson = jsonObj.optJSONObject("myInfo");
        recData = parseFundRecordData(recordJson);
        return recData;
    }

    /**
     * Returns null when "infos" is missing or empty. A single DynamicJson instance is reused to
     * parse every entry.
     */
    public List<DynamicData> paserFundDynamicJson(JSONObject jsonObj) {
        if (jsonObj == null || jsonObj.equals("")) {
            return null;
        }
        List<DynamicData> infoList = null;
        JSONArray infos = jsonObj.optJSONArray("infos");
        if (infos != null && infos.length() > 0) {
            DynamicJson dynamicJson = new DynamicJson();
            infoList = new ArrayList<>();
            for (int index = 0; index < infos.length(); index++) {
                JSONObject jObj = infos.optJSONObject(index);
                infoList.add(dynamicJson.paserDynamic(jObj));
            }
        }
        return infoList;
    }

    /**
     * Reads a draft from the "dynamic" object. "content" becomes the reason and
     * "applyName"/"applyMobile" the applicant. Returns null when that object is absent.
     */
    public FundProjectData paserFundDraftJson(JSONObject jsonObj) {
        if (jsonObj == null || jsonObj.equals("")) {
            return null;
        }
        FundProjectData fundProjectData = null;
        JSONObject info = jsonObj.optJSONObject("dynamic");
        if (info != null && !info.equals("")) {
            fundProjectData = new FundProjectData();
            fundProjectData.setTitle(info.optString("title"));
            fundProjectData.setReason(info.optString("content"));
            fundProjectData.setName(info.optString("applyName"));
            fundProjectData.setMobile(info.optString("applyMobile"));
            // Province, city and area are joined with no separator, skipping any that
            // StringUtil.isEmpty rejects. For example, province "A", no city and area "C" give
            // "AC". optString with a null default makes an absent key reach isEmpty as null.
            StringBuffer areaSb = new StringBuffer();
            if (!StringUtil.isEmpty(info.optString("province", null))) {
                areaSb.append(info.optString("province"));
            }
            if (!StringUtil.isEmpty(info.optString("city", null))) {
                areaSb.append(info.optString("city"));
            }
            if (!StringUtil.isEmpty(info.optString("area", null))) {
                areaSb.append(info.optString("area"));
            }
            fundProjectData.setArea(areaSb.toString());
            fundProjectData.setAddress(info.optString("address"));
            fundProjectData.setDescription(info.optString("description"));
            // Reason files are attached only when "files" has entries, each with big, medium,
            // small and sound URLs.
            List<FileData> fileDatas = new ArrayList<>();
            JSONArray fileArr = info.optJSONArray("files");
            if (fileArr != null && fileArr.length() > 0) {
                for (int index = 0; index < fileArr.length(); index++) {
                    JSONObject fileJson = fileArr.optJSONObject(index);
                    FileData fileData = new FileData();
                    fileData.setBigUrl(fileJson.optString("fileBurl"));
                    fileData.setMidUrl(fileJson.optString("fileMurl"));
                    fileData.setSmallUrl(fileJson.optString("fileSurl"));
                    fileData.setVoiceUrl(fileJson.optString("soundUrl"));
                    fileDatas.add(fileData);
                }
                fundProjectData.setReasonFiles(fileDatas);
            }

            // fileArr is reused for "recordFiles". Record files are attached only when that array
            // has entries.
            List<FileData> fileRecordDatas = new ArrayList<>();
            fileArr = info.optJSONArray("recordFiles");
            if (fileArr != null && fileArr.length() > 0) {
                for (int index = 0; index < fileArr.length(); index++) {
                    JSONObject fileJson = fileArr.optJSONObject(index);
                    FileData fileData = new FileData();
                    fileData.setBigUrl(fileJson.optString("fileBurl"));
                    fileData.setMidUrl(fileJson.optString("fileMurl"));
                    fileData.setSmallUrl(fileJson.optString("fileSurl"));
                    fileData.setVoiceUrl(fileJson.optString("soundUrl"));
                    fileRecordDatas.add(fileData);
                }
                fundProjectData.setRecordFiles(fileRecordDatas);
            }
        }
        return fundProjectData;
    }

    /**
     * Payment-target details come from "info", and null is returned when it is absent. The default
     * flag is read from the key "defalutFoundation" exactly as written.
     */
    public FundTargetData paserFundTargetJson(JSONObject jsonObj) {
        if (jsonObj == null || jsonObj.equals("")) {
            return null;
        }
        FundTargetData fundTargetData = null;
        JSONObject info = jsonObj.optJSONObject("info");
        if (info != null && !info.equals("")) {
            fundTargetData = new FundTargetData();
            fundTargetData.setFoundationId(info.optString("foundationId"));
            fundTargetData.setAppId(info.optString("appID"));
            fundTargetData.setCertCode(info.optString("certCode"));
            fundTargetData.setDefault(info.optBoolean("defalutFoundation"));
            fundTargetData.setKey(info.optString("key"));
            fundTargetData.setLogo(info.optString("logo"));
            fundTargetData.setMchId(info.optString("mchID"));
            fundTargetData.setName(info.optString("name"));
            fundTargetData.setWebUrl(info.optString("webUrl"));
        }
        return fundTargetData;
    }

    /**
     * The user's own donation history is read from "infos" rather than "donationRecord". Here
     * "payType" becomes the record type, "projectName" the fund title and "donatedName" the alias.
     * Fields this method does not set stay at FundRecordData's defaults.
     */
    public void paserFundRecordMineListJson(JSONObject jsonObj, List<FundRecordData> dataList) {
        if (jsonObj == null || jsonObj.equals("")) {
            return;
        }
        JSONArray recordJsonArr = jsonObj.optJSONArray("infos");
        if (recordJsonArr != null && recordJsonArr.length() > 0) {
            for (int index = 0; index < recordJsonArr.length(); index++) {
                JSONObject recordJson = recordJsonArr.optJSONObject(index);
                FundRecordData recData = new FundRecordData();
                recData.setRecordType(recordJson.optInt("payType"));
                recData.setAmount(recordJson.optString("amount"));
                recData.setProjectNo(recordJson.optString("projectNo"));
                recData.setFundTitle(recordJson.optString("projectName"));
                recData.setCreateTime(recordJson.optString("createTime"));
                recData.setUserAlia(recordJson.optString("donatedName"));
                dataList.add(recData);
            }
        }
    }

}
