package com.mi.mobile.patient.sdk.live.lib.listener;

/**
 * requstId ties progress and finish calls together. In onDownloadFinished, resultState comes last,
 * after url.
 */
public interface LiveOnDownloadListener {

  /**
   * 下载完成回调
   * 
   * @param requstId
   *          请求id
   * @param resultState
   *          请求结果状态码
   * @param resultPath
   *          请求结果路径
   * @param url
   *          下载链接
   */
  void onDownloadFinished(int requstId, String resultPath, String url, int resultState);

  /** 下载进度回调
   * @param url
   *          下载链接
   * @param requstId
   *          请求id
   * @param current
   *          当前已完成的数量
   * @param total
   *          总数量
   */
  void onDownloadProgress(String url, int current, int total, int requstId);
}
