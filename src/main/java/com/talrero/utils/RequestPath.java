/*
 * Builds a fixed table of server request addresses once, when the class is initialized. The
 * addresses cover scanning, products, users, friends, dating, feedback, public accounts and group
 * chat. One base address is read from a system property, and every other field is that base with a
 * path starting with "/" appended. Callers read the static fields directly; nothing here sends a
 * request. Fields are computed in declaration order during static initialization, so the base must
 * be declared first and the property must be set before the class is first touched.
 */
package com.talrero.utils;

/**
 * Every member is public, static and not final, so any code can reassign one. Such a change
 * affects only that field, because each derived address was concatenated once at class
 * initialization. Some names differ only by case, such as pingpath (product update) and pingPath
 * (comment add). Java treats them as separate fields, so a lookup or rename must match case
 * exactly. Several addresses also come in pairs with distinct server paths, such as showCirclePath
 * and showCirclePathnew, or aroundPath and aroundPathNew.
 */
public class RequestPath {

	public static String url = System.getProperty("saoma.server", "http://m.server.example");
	// 按条形码获取商品的地址
    public static String pricepath =url+"/scan/getProductByBarCode";
    //更新商品的地址
    public static String pingpath =url+"/product/updateProduct";
    //收藏管理地址
    public static String savePath =url+"/user/userCollectManage";
    //总代理详情地址
    public static String detailsPath =url+"/agent/findSupperAgentById";
    //品牌详情页
    public static String brandPath =url+"/brand/getBrandDetailById";
    //生产商详情页
    public static String makePath =url+"/producer/getProducerDetailById";
    //评论列表
    public static String loadPath =url+"/comment/getCommentsByProductId";
    //酒经详情页
    public static String proPath =url+"/product/getProductDetailById";
    //获取更多价格列表
    public static String webormenPath =url+"/shop/getProductByPricesAndKind";
    //获取店家详情
    public static String webResPath =url+"/shop/getShopDetailById";
    //添加新品提交地址
    public static String submitPath =url+"/product/addUserCommitProduct";
    //添加新店提交地址
    public static String shopSubmitPath =url+"/shop/addUserCommitShop";
    //多图片上传地址
    public static String iamgeurl =url+"/image/userCommitImageUpload";
    //上传评论显示地址
    public static String pingPath =url+"/comment/addComment";
    //扫瓶标数据显示
    public static String truepath =url+"/scan/getProductBelieveByBarCode";
    //添加新品及鉴别方法地址
    public static String addMethodPath =url+"/product/addUserCommitProductAndDistinguishMethod";
    //添加醉司机位置地址
    public static String addDrunkPath =url+"/drunk/saveDrunkDriverLocation";
    //显示地图醉司机地址
    public static String showDrunkPath =url+"/drunk/getDrunkDriverLocationByAreaCode";
    //登录地址
    public static String userloginPath =url+"/user/login";
    //登录页输入手机号是否已经注册
    public static String registTelPath =url+"/user/judgeTelPhoneUseable";
    //登录页输入用户名是否已经注册
    public static String registUserPath =url+"/user/judgeUserNameUseable";
    //获取号码验证码地址
    public static String getMaPath =url+"/user/sendVerifyCode";
    //注册地址
    public static String registMaPath =url+"/user/register";
    //重置密码封装地址
    public static String forgetPath =url+"/user/resetPassWord";
    //在我的界面中注册通讯录地址
    public static String addrPath =url+"/jzj/judgePhoneBook";
    //添加好友
    public static String addFriPath =url+"/jzj/addFriendFromPhoneBook";
    //显示通讯录地址
    public static String showAddrPath =url+"/jzj/getMyFriend";
    //获取待验证好友地址
    public static String newAddrPath =url+"/jzj/getVerifyFriend";
    //点击新朋友通过地址
    public static String gAddrPath =url+"/jzj/dealWithFrindApply";
    //在我的界面点击搜索朋友的地址
    public static String souFriPath =url+"/personcentral/searchUserByTelOrName";
    //曝光页的地址
    public static String exposePath =url+"/index/getExposeList";
    //曝光详情页地址
    public static String showExposePath =url+"/index/getExposeDetailById";
    //显示图片轮播的地址
    public static String imagesPath =url+"/index/getAdImageList";
    //添加文字信息的地址
    public static String addTextPath =url+"/jzj/addInformationSingle";
    //添加图文信息的地址
    public static String picAndTextPath =url+"/jzj/addInformationBoth";
    //显示朋友圈信息的地址
    public static String showCirclePath =url+"/jzj/getMyFriendInformation";
    
    
    //显示朋友圈信息的地址
    public static String showCirclePathnew =url+"/jzj/getMyFriendInformationNew";
  //显示朋友圈新回复信息的地址
    public static String newCirclePathnew =url+"/jzj/getMyNewReplyInfomation";
    //朋友圈评论的地址
    public static String subComment =url+"/jzj/addComment";
    //朋友圈回复评论的地址
    public static String subEachComment =url+"/jzj/addEachComment";
    //朋友圈个人信息的地址
    public static String personalComment =url+"/jzj/getMyInformation";
    //朋友圈个人信息的地址
    public static String personalCommentnew =url+"/jzj/getMyInformationNew";
  //朋友圈点赞的地址
    public static String zanPath =url+"/jzj/zan";
  //朋友圈取消点赞的地址
    public static String qzanPath =url+"/jzj/deleteZan";
    //朋友圈删除操作的地址
    public static String deletePath =url+"/jzj/deleteInformationById";
    //显示朋友圈点赞和评论的地址
    public static String infoIdPath =url+"/jzj/getInformationCommentByInfoId";
    //显示附近的人的地址
    public static String aroundPath =url+"/jzj/getNearPersion";
    //显示附近的人的地址
    public static String aroundPathNew =url+"/jzj/getNearPersionNew";
    //摇一摇显示人的地址
    public static String shakePath =url+"/jzj/getShakeShakePersion";
    //显示约会信息的地址
    public static String datingPath =url+"/jzj/getAllDating";
    //显示我发布的约会的地址
    public static String myDatingPath =url+"/jzj/getMyDating";
    //显示我参加的约会的地址
    public static String myJoinDatingPath =url+"/jzj/getMyJoinDating";
    //查看约会详情的地址
    public static String datingDetailPath =url+"/jzj/getDatingDetailById";
    //申请参加约会的地址
    public static String joinPath =url+"/jzj/addDatingApply";
    //发布约会的地址
    public static String addDatingPath =url+"/jzj/addDating";
    //我的扫描记录地址
    public static String rePricePath =url+"/personcentral/getUserScans";
    //我的收藏地址
    public static String saveProdectPath =url+"/personcentral/getUserProductCollect";
    //我的评论地址
    public static String myCommentPath =url+"/personcentral/getUserProductComments";
    //进入个人中心 个人信息地址
    public static String perDetailPath =url+"/personcentral/getUserDetailById";
  //个人中心 个人信息编辑地址
    public static String gaiMessagePath =url+"/personcentral/writeInformation";
  //判断是否有新消息地址
    public static String newMessagePath =url+"/starting/judgeIsNewMessage";
  //删除扫瓶标记中记录的地址
    public static String deleteMessagePath =url+"/personcentral/deleteScanRecord";
  //获取简化的个人信息了 
    public static String simpleMessagePath =url+"/personcentral/getUserHeadByUserId";
  //更换个人中心的背景图片
    public static String changImagePath =url+"/personcentral/updateUserBackImage";
  //点击备注之后提交请求地址
    public static String beizhuPath =url+"/personcentral/addUserReName";
  //修改头像提交的地址
    public static String changeHeadPath =url+"/personcentral/writeInformationUploadImage";
  //点击添加背景图片的地址
    public static String uploadPath =url+"/personcentral/uploadUserSelfBackImage";
    //记录登陆位置的地址
    public static String lngLatPath =url+"/starting/addUserLngLat";
    //点击反馈中心写留言
    public static String leaveNotePath =url+"/feedback/addFeedBack";
  //收信箱
    public static String recieveLetterPath =url+"/feedback/getMyFeedBack";
  //发信箱
    public static String sendLetterPath =url+"/feedback/getMySendFeedBack";
  //点击新回复请求地址
    public static String newReplyPath =url+"/feedback/getNewReplyFeedBack";
  //点击收信箱、发信箱、删除留言地址
    public static String deleteReplyPath =url+"/feedback/deleteFeedBack";
  //点击签到显示地址
    public static String qianShowPath =url+"/personcentral/getMyPoints";
  //点击签到提交地址
    public static String qianSubPath =url+"/personcentral/signIn";
  //带图片分享到朋友圈
    public static String shareMessagePath =url+"/jzj/shareWithImageToInformation";
  //按id分享到朋友圈
    public static String saoshareMessagePath =url+"/jzj/shareWithIdToInformation";
  //扫瓶标添加好友要求地址
    public static String saoAddFriPath =url+"/jzj/scanAddFriend";
  //第三方登录
    public static String thirdLoginPath =url+"/user/loginFromOthers";
  //点击个人中心显示关注的公众号接口
    public static String publicPath =url+"/publicAccount/getMyGuanZhuPublicAccount2";
    //点击个人中心显示关注的公众号接口
    public static String mypublicPath =url+"/publicAccount/getMyGuanZhuPublicAccount";
  //点击某一人之后显示他发布的信息接口
    public static String publicPersonalPath =url+"/publicAccount/getInformationByAccId";
  //点击某一个人发布的信息之后显示的详情
    public static String personalDetailPath =url+"/publicAccount/getInformationDetailByInfoId";
  //获取推荐的公众号
    public static String tuiPubPath =url+"/publicAccount/getCommendPublicAccount";
  //显示单个个人详情的东西
    public static String personDetailShowPath =url+"/publicAccount/getPublicAccountDetailByAccId";
  //关注中心的搜索接口
    public static String searchPath =url+"/publicAccount/searchPublicAccountByName";
  //添加关注
    public static String addLookPath =url+"/publicAccount/addGuanZhu";
  //取消关注
    public static String deleteLookPath =url+"/publicAccount/deleteGuanZhu";
  //获取公众号文章评论的地址
    public static String pubCommentPath =url+"/publicAccount/getCommentByInfoId";
  //点赞公众号文章
    public static String zanPagePath =url+"/publicAccount/addInformationZan";
  //取消点赞公众号文章
    public static String quzanPagePath =url+"/publicAccount/deleteInformationZan";
  //点赞公众号的评论
    public static String zanCommentPath =url+"/publicAccount/addCommentZan";
  //取消点赞公众号的评论
    public static String quzanCommentPath =url+"/publicAccount/deleteCommentZan";
  //点击文章之后的评论朋友圈的评论框
    public static String commentPagePath =url+"/publicAccount/addInformationComment";
  //点击某一类显示文章
    public static String typeSearchPath =url+"/publicAccount/getInformationByTypeId";
  //获取奖品地址
    public static String rewordAddrPath =url+"/personcentral/getMyGoodsAddress";
  //改变奖品收货人信息
    public static String gairewordAddrPath =url+"/personcentral/updateMyGoodsAddress";
  //中奖记录显示列表
    public static String rewordListPath =url+"/personcentral/getMyAwardRecord";
  //创建群聊的地址
    public static String createGroupPath =url+"/communicate/buildCommunicateGroup";
  //显示群聊的列表
    public static String showGroupImagePath =url+"/communicate/getGroupAndGroupPerSon";
  //通讯录里面选择删除群的地址
    public static String dropGroupPath =url+"/communicate/deleteCommunicateGroup";
  //群聊的修改群名称的地址
    public static String updateGroupNamePath =url+"/communicate/updateGroupName";
  //群聊移除成员的地址
    public static String deleteMemberPath =url+"/communicate/tiRen";
  //群聊添加成员的地址
    public static String joinMemberPath =url+"/communicate/laRen";
  //群聊退出成员的地址
    public static String unjoinMemberPath =url+"/communicate/exitGroup";
  //在群聊里面修改个人名字的地址
    public static String changeUsernamePath =url+"/communicate/updateUserName";
  //获取人的头像地址，不带路径
    public static String getUserInfoPath =url+"/communicate/getUserHeadByUserName";
  //摇周边的地址
    public static String bangPath = url + "/jzj/getActivityNearPersion";
  //进入个人中心
    public static String grzxMessagePath = url + "/personcentral/enterPersonCentral";
    //意见提交的地址
    public static String yijianPath = url + "/personcentral/pushSuggestion";
    //酒经提交评论的地址
    public static String productSubPath = url + "/comment/addCommentWithPicture";
  //点击信箱之后获得单个信箱记录信息
    public static String fireLetterPath = url + "/feedback/getFeedBackById";
  //填写误报提交接口
    public static String userfulPath = url + "/product/updateProductFalseUseful";
  //点击不再关注按键接口 
    public static String bishiPath = url + "/publicAccount/disdainInfo";
    //取消点击不再关注按键接口 
    public static String qubishiPath = url + "/publicAccount/deleteDisdainInfo";
  //打赏文章
    public static String dashangPath = url + "/publicAccount/rewardInfo";
    
  //点击主页进入公众号文章的内容
    public static String mainPubPath = url + "/publicAccount/getMyGZFirstInformation";
    //分享公众号
    public static String sharePubPath = url + "/publicAccount/shareInformationGetPoints";
    //扫描二维码之后上传二维码上的产品id的接口
    public static String saoErCodePath = url + "/scan/scanDBarCode";
}
