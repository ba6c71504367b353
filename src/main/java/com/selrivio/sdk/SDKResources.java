/*
 * Maps names to int resource identifiers, grouped into nested holder classes by resource kind:
 * drawable, layout, id, color, string, style, dimen and xml. Callers refer to a resource as
 * SDKResources.layout.activity_sdk instead of writing 2131427360 by hand. Nothing here computes
 * anything: each holder has only a private constructor and static int fields whose initializers
 * are plain literals. The fields are public, static and not final, so they get their values when
 * their holder class is initialized, and any code can reassign them afterwards.
 */
package com.selrivio.sdk;

/**
 * Resource ids used by the SDK.
 */
public final class SDKResources {
    /**
     * Only code inside SDKResources, its nested holders included, can call this constructor. With
     * the class also final, SDKResources cannot be subclassed or instantiated from outside, so it
     * serves only as a namespace for the holders.
     */
    private SDKResources() {
    }

    /**
     * The holder is a static nested class, so using it needs no SDKResources instance. It is final
     * and has a private constructor, so it cannot be subclassed or instantiated from outside
     * SDKResources. Its fields are reached only by qualified name, as in
     * SDKResources.drawable.circle_bg.
     */
    public static final class drawable {
        private drawable() {
        }
        /**
         * Not declared final, so this is not a compile-time constant. It cannot appear as a case
         * label in a switch statement. Each read loads the current value from the class at run
         * time instead of a copy inlined at compile time. If code sets
         * SDKResources.drawable.circle_bg = 0, later reads through this name give 0. A local
         * variable that copied it earlier still holds 2131165380.
         */
        public static int circle_bg = 2131165380;
        public static int icn_play_notification = 2131165498;
        public static int coin_toss = 2131165382;
        public static int whatsapp = 2131165694;
        public static int btn_share = 2131165373;
        public static int ripple = 2131165636;
        public static int change_device = 2131165377;
        public static int user = 2131165690;
        public static int iv_edit = 2131165522;
        public static int iv_tick = 2131165527;
        public static int profile_selected_view = 2131165626;
        public static int rank_1 = 2131165628;
        public static int rank_2 = 2131165629;
        public static int rank_3 = 2131165630;
        public static int ic_emoji_thumb = 2131165469;
        public static int ic_emoji_angry = 2131165454;
        public static int ic_emoji_cool = 2131165455;
        public static int ic_emoji_crying = 2131165456;
        public static int ic_emoji_facepalm = 2131165458;
        public static int ic_emoji_injury = 2131165459;
        public static int ic_emoji_kiss = 2131165460;
        public static int ic_emoji_laughing = 2131165462;
        public static int ic_emoji_mask = 2131165463;
        public static int ic_emoji_sad = 2131165465;
        public static int ic_emoji_silent = 2131165466;
        public static int ic_emoji_sweat = 2131165467;
        public static int ic_emoji_yawning = 2131165471;
        public static int ic_emoji_zipper = 2131165472;
        public static int ic_emoji_tongue = 2131165470;
        public static int ic_emoji_late = 2131165461;
        public static int ic_emoji_thinking = 2131165468;
        public static int ic_emoji_party = 2131165464;
        public static int overlay_bg = 2131165619;
        public static int ic_diamond_sdk = 2131165453;
        public static int text_emoji_shape = 2131165682;
    }

    /**
     * The first read of any field in this holder initializes only the layout class, running its
     * initializers in declaration order. That does not initialize SDKResources or any sibling
     * holder, because each static nested class is initialized on its own.
     */
    public static final class layout {
        private layout() {
        }


        /**
         * Callers compiled against this class do not inline this value, because it is not a
         * constant variable. Changing 2131427360 here therefore reaches code that reads
         * layout.activity_sdk without recompiling that code.
         */
        public static int activity_sdk = 2131427360;
        public static int friends_list_room_view = 2131427405;
        public static int friend_row = 2131427404;
        public static int recent_players_view = 2131427523;
        public static int recent_player_row = 2131427522;
        public static int facebook_friends_view = 2131427402;
        public static int game_friends_view = 2131427408;
        public static int fb_friend_row = 2131427403;
        public static int invite_waiting_room = 2131427433;
        public static int join_room_popup = 2131427434;
        public static int invitation_inbox_view = 2131427430;
        public static int leader_board_view = 2131427436;
        public static int leader_board_fragment_view = 2131427435;
        public static int signin_loader_view = 2131427535;
        public static int player_row = 2131427517;
        public static int invitation_row = 2131427431;
        public static int select_first_turn_popup = 2131427533;
        public static int list_item_loader = 2131427439;
        public static int horizontal_list_item_loader = 2131427415;
        public static int friends_search_view = 2131427406;
        public static int search_row = 2131427529;
        public static int chat_text_row = 2131427377;
        public static int chat_emoji_row = 2131427376;
        public static int emoji_chat_popup = 2131427401;
        public static int avatar_selection_view = 2131427369;
        public static int profile_edit_view = 2131427518;
        public static int profile_img_row = 2131427520;
        public static int profile_image_selection_view = 2131427519;
        public static int guest_login_option_popup = 2131427414;
        public static int opponent_info_popup = 2131427516;
        public static int matchmaking_loader_view = 2131427445;
        public static int online_match_result_row = 2131427513;
        public static int online_match_result_view = 2131427514;
    }

    /**
     * This is the largest holder. Its initializers are independent literals, so reordering or
     * regrouping the fields changes no value. Removing or renaming a field breaks every caller
     * that names it, because callers bind to the exact field name.
     */
    public static final class id {
        private id() {
        }
        /**
         * Declared as int, not Integer, so this field can never be null. Before the holder
         * finishes initializing it could only read as the int default 0, and the literal
         * initializer replaces that during class initialization.
         */
        public static int bgEditName = 2131230836;
        public static int tvGoogleLogin = 2131231737;
        public static int btnFBLogin = 2131230881;
        public static int btnGoogleLogin = 2131230882;
        public static int btnGuestLogin = 2131230883;
        public static int cl_friends_view = 2131230995;
        public static int ll_loading = 2131231329;
        public static int pb_loading = 2131231493;
        public static int icon_user = 2131231181;
        /**
         * Names are matched case- and spelling-exact, so tvPlayerName, tv_player and
         * tvPlayerNameHint are three separate fields with separate values (2131231759, 2131231872
         * and 2131231760).
         */
        public static int tvPlayerName = 2131231759;
        public static int tvToolbar = 2131231800;
        public static int clFriendsToolbar = 2131230939;
        public static int svTabs = 2131231653;
        public static int tvTab1 = 2131231796;
        public static int tv_cancel = 2131231814;
        public static int tv_submit = 2131231894;
        public static int tvTab2 = 2131231797;
        public static int tvTab3 = 2131231798;
        public static int tvTab4 = 2131231799;
        public static int clTab1 = 2131230983;
        public static int clTab2 = 2131230984;
        public static int clTab3 = 2131230985;
        public static int clTab4 = 2131230986;
        public static int llTabs = 2131231322;
        public static int clFbFriendsTab = 2131230935;
        public static int clGameFriendsTab = 2131230943;
        public static int clRecentPlayersTab = 2131230971;
        public static int guidelineHeaderView = 2131231159;
        public static int fgPlayerOne = 2131231120;
        public static int guidelinePlayerView = 2131231163;
        public static int clPlayerOne = 2131230964;
        public static int clPlayerTwo = 2131230965;
        public static int guidelinePlayerTwo = 2131231162;
        public static int fgPlayerTwo = 2131231122;
        public static int guidelinePlayerThree = 2131231161;
        public static int fgPlayerThree = 2131231121;

        public static int diamondHint = 2131231068;
        public static int clFriendsContainer = 2131230936;
        public static int flIAMStorePopupView = 2131231135;
        public static int friendsContainerBG = 2131231144;
        public static int invitationsContainerBG = 2131231195;
        public static int leadersContainerBG = 2131231300;
        public static int searchContainerBG = 2131231574;
        public static int guideline = 2131231157;
        public static int cardBG = 2131230904;
        public static int spaceView = 2131231614;
        public static int clWaitingRoom = 2131230988;
        public static int clImageSelectionRoot = 2131230948;
        public static int vs_bg = 2131231931;
        public static int youSelected = 2131231944;
        public static int opponentSelected = 2131231457;
        public static int clYou = 2131230992;
        public static int clOpponent = 2131230961;
        public static int tv_id_two = 2131231847;
        public static int avatarSelectedView = 2131230825;
        public static int selected_view = 2131231587;
        public static int bgFriendsRow = 2131230840;
        public static int separator = 2131231589;
        public static int tv_player = 2131231872;
        public static int tv_player_hint = 2131231873;
        public static int tv_game_variant = 2131231841;
        public static int et_name = 2131231111;
        public static int et_enter_room_id = 2131231109;
        public static int til_name = 2131231693;
        public static int tv_rank = 2131231877;
        public static int et_search = 2131231112;
        public static int ll_game_variant = 2131231327;
        public static int ivChangeDevice = 2131231203;
        public static int ivChangeDeviceFB = 2131231204;
        public static int ivAvatar = 2131231201;
        public static int ivAvatarPrice = 2131231202;
        public static int tv_vs = 2131231906;
        public static int tvYou = 2131231809;
        public static int tvOpponent = 2131231753;
        public static int tvAvatarPurchased = 2131231721;
        public static int cl_search_top = 2131231005;
        public static int pb_search_loading = 2131231494;
        public static int cv_player = 2131231050;
        public static int iv_player = 2131231278;
        public static int tv_game_draw_opponent_info = 2131231834;
        public static int tv_create_room_action = 2131231818;
        public static int tv_enter_room_id = 2131231829;
        public static int iv_share = 2131231286;
        public static int tv_status_desc = 2131231891;
        public static int tv_status_title = 2131231892;
        public static int tv_status_two = 2131231893;
        public static int cl_share = 2131231007;
        public static int tv_accept = 2131231810;
        public static int tv_decline = 2131231820;
        public static int fb_login = 2131231119;

        /**
         * A new field may be added anywhere in this holder without affecting the others. No
         * field's initializer refers to another field, so declaration order never changes a value.
         */
        public static int clSelectTurnPopup = 2131230979;
        public static int tvSelectTurnCta = 2131231793;
        public static int cv_player_two = 2131231051;
        public static int iv_player_two = 2131231280;
        public static int tv_player_two = 2131231874;
        public static int iv_whatsapp = 2131231293;
        public static int tv_invite_friends = 2131231850;
        public static int emoji_image = 2131231099;
        public static int emoji_text = 2131231100;
        public static int tv_draw_title = 2131231826;
        public static int ivRandom = 2131231232;

        public static int rv_fb_friends = 2131231555;
        public static int pb_fb_friends_loading = 2131231491;
        public static int tv_no_facebook_friends = 2131231864;
        public static int tv_search = 2131231887;
        public static int tv_search_heading = 2131231889;
        public static int rv_search_result = 2131231562;
        public static int rv_game_friends = 2131231556;
        public static int pb_game_friends_loading = 2131231492;
        public static int iv_user = 2131231291;
        public static int rv_recent_players = 2131231561;
        public static int tv_no_game_friends = 2131231865;
        public static int fb_barrier = 2131231118;
        public static int bgFbFriendsTab = 2131230839;
        public static int bgGameFriendsTab = 2131230841;
        public static int bgRecentPlayersTab = 2131230849;
        public static int clFBFriends = 2131230934;
        public static int clGameFriends = 2131230942;
        public static int clRecentPlayers = 2131230970;
        public static int tv_add_to_friends = 2131231812;
        public static int fl_friends_container = 2131231136;
        public static int fl_root = 2131231138;
        public static int rv_image = 2131231557;
        public static int tv_choose_profile_image = 2131231816;
        public static int tv_join_room_action = 2131231851;
        public static int tv_join_room_cta = 2131231852;
        public static int tv_connecting = 2131231817;
        public static int load_progress = 2131231343;
        public static int loginHint = 2131231345;
        public static int cl_root = 2131231003;
        public static int changeDeviceHint = 2131230914;
        public static int changeDeviceHintFB = 2131230915;
        public static int tv_share_room = 2131231890;
        public static int tv_lost_title = 2131231857;
        public static int tv_lost_desc = 2131231856;
        public static int tv_result_desc = 2131231881;
        public static int tv_result_title = 2131231882;
        public static int tv_win_desc = 2131231909;
        public static int tv_win_title = 2131231910;
        public static int tvPlayerOneScore = 2131231763;
        public static int tvPlayerTwoScore = 2131231769;
        public static int tvPlayerThreeScore = 2131231766;
        public static int tvPlayerOneRank = 2131231762;
        public static int tvPlayerTwoRank = 2131231768;
        public static int tvPlayerThreeRank = 2131231765;
        public static int tv_error = 2131231830;

        public static int tv_game_lost_opponent_info = 2131231836;
        public static int tv_game_lost_score_opponent_info = 2131231837;
        public static int tv_game_won_opponent_info = 2131231842;
        public static int tv_game_won_score_opponent_info = 2131231843;
        public static int clLeaderBoardRoot = 2131230955;
        public static int clInvitationRoot = 2131230952;
        public static int mlLeaderBoardRoot = 2131231381;
        public static int mlInvitationInboxRoot = 2131231380;
        public static int rv_leaders = 2131231558;
        public static int rv_matches = 2131231560;
        public static int tvRankHeading = 2131231777;
        public static int tvScoreHeading = 2131231790;
        public static int tvNoSavedGames = 2131231752;
        public static int tv_no_invitations = 2131231866;
        public static int ll_invitations = 2131231328;
        public static int tv_score = 2131231886;
        public static int tv_play = 2131231870;
        public static int iv_remove = 2131231281;
        public static int iv_close = 2131231253;
        public static int iv_close_search = 2131231254;
        public static int tvRandom = 2131231775;
        public static int tv_length_view = 2131231853;
        public static int tv_search_action = 2131231888;
        public static int iv_selected = 2131231283;
        public static int guidelineHeading = 2131231160;

        public static int anchorView = 2131230807;
        public static int clAvatarRoot = 2131230925;
        public static int clJoinRoomPopup = 2131230954;

        public static int bgEnterRoomId = 2131230838;
        public static int cJoinRoomPopupRoot = 2131230899;
        public static int clProfileEdit = 2131230967;
        public static int bgToolbar = 2131230858;
        public static int tv_edit_profile = 2131231828;
        public static int ivClose = 2131231207;

        public static int adView = 2131230792;

        public static int bottomSpaceView = 2131230869;
        public static int rightSpace = 2131231533;
        public static int leftSpace = 2131231302;
        public static int tabBarrier = 2131231659;
        public static int tabSpaceView = 2131231662;
        public static int bgTab1 = 2131230854;
        public static int bgTab2 = 2131230855;
        public static int bgTab3 = 2131230856;
        public static int bgTab4 = 2131230857;
        public static int tab1Space = 2131231654;
        public static int tab2Space = 2131231655;
        public static int tab3Space = 2131231656;
        public static int tab4Space = 2131231657;
        public static int tab6Space = 2131231658;
        public static int space = 2131231612;
        public static int bgOpponentInfoView = 2131230847;
        public static int tv_game_draw_score_opponent_info = 2131231835;
        public static int opponent_info_user_name = 2131231460;
        public static int opponent_info_score = 2131231459;
        /**
         * The name is used exactly as written, with its doubled underscore. Code that refers to it
         * must spell it the same way or it will not compile.
         */
        public static int opponent_info__elo_score = 2131231458;
        public static int clGuestLogin = 2131230945;
        public static int clGuestLoginPopupRoot = 2131230946;
        public static int ivGuestLoginClose = 2131231214;
        public static int clMatchHistory = 2131230957;
        public static int iv_user_edit = 2131231292;
        public static int tv_match_date = 2131231858;

        /**
         * end and start are legal Java identifiers, not reserved words, so they work as plain
         * field names like the others.
         */
        public static int end = 2131231102;
        public static int start = 2131231634;

        public static int clEmojiPopup = 2131230932;
        public static int rvEmojiChat = 2131231550;
        public static int rvTextChat = 2131231554;
        public static int clEmojiPopupRoot = 2131230933;
        public static int ivEmojiPopupClose = 2131231212;

        public static int bgEmojiView = 2131230837;
        public static int bgGuestLoginView = 2131230842;
        public static int bgJoinRoomPopup = 2131230844;
        public static int bgLeaderboard = 2131230845;
        public static int bgRecentPlayerRow = 2131230848;
        public static int bgSelectTurnPopup = 2131230853;
        public static int clFriendsRow = 2131230937;
        public static int clFriendsRowRoot = 2131230938;
        public static int clOpponentInfoPopup = 2131230962;
        public static int clOpponentInfoPopupRoot = 2131230963;
        public static int clRandom = 2131230968;
        public static int clRecentPlayerRow = 2131230969;
        public static int clSelectTurnPopupRoot = 2131230980;
        public static int cl_player_row = 2131230999;
        public static int cl_search_view = 2131231006;
        public static int cl_top = 2131231008;
        public static int diamondHintFB = 2131231069;
        public static int fbBottomSpace = 2131231117;
        public static int fl_leaders_container = 2131231137;
        public static int icPlayerOne = 2131231175;
        public static int icPlayerThree = 2131231176;
        public static int icPlayerTwo = 2131231177;
        public static int ivOpponent = 2131231224;
        public static int ivOpponentInfoPopupClose = 2131231225;
        public static int ivOpponentSelected = 2131231226;
        public static int ivPlayer = 2131231227;
        public static int ivRandomSelected = 2131231233;
        public static int ivUndoPoints = 2131231242;
        public static int ivUndoPointsFB = 2131231243;
        public static int ivYou = 2131231248;
        public static int ivYouSelected = 2131231249;
        public static int iv_game_variant = 2131231260;
        public static int iv_matchmaking_loader_1 = 2131231265;
        public static int iv_matchmaking_loader_2 = 2131231266;
        public static int iv_matchmaking_loader_3 = 2131231267;
        public static int iv_matchmaking_loader_4 = 2131231268;
        public static int iv_matchmaking_loader_5 = 2131231269;
        public static int iv_matchmaking_loader_6 = 2131231270;
        public static int iv_matchmaking_loader_7 = 2131231271;
        public static int iv_matchmaking_loader_8 = 2131231272;
        public static int llAvatarPrice = 2131231312;
        public static int llAvatarPurchased = 2131231313;
        public static int ll_matchmaking_loader = 2131231330;
        public static int matchsContainerBG = 2131231354;
        public static int playerSpace = 2131231500;
        public static int randomSelected = 2131231520;
        public static int space_player_one = 2131231615;
        public static int space_player_two = 2131231616;
        public static int topSpace = 2131231702;
        public static int tvAvatarPrice = 2131231720;
        public static int tvFbFriendsTab = 2131231733;
        public static int tvGameFriendsTab = 2131231734;
        public static int tvPlayerNameHint = 2131231760;
        public static int tvPlayerOne = 2131231761;
        public static int tvPlayerThree = 2131231764;
        public static int tvPlayerTwo = 2131231767;
        public static int tvRank = 2131231776;
        public static int tvRecentPlayersTab = 2131231779;
        public static int tvScore = 2131231789;
        public static int tvSelectTurn = 2131231792;
        public static int tv_draw_desc = 2131231825;
        public static int tv_img_cancel = 2131231848;
        public static int tv_img_submit = 2131231849;
        public static int tv_no_recent_players = 2131231867;
    }

    /**
     * Each field in this holder holds an int identifier, not a color value. Nothing in this code
     * converts these numbers to any other form.
     */
    public static final class color {
        private color() {
        }

        /**
         * As with every field here, code can reassign this at run time. Any such assignment is
         * shared by all code that later reads color.bg_dark, because there is one static field per
         * holder class, not one per object.
         */
        public static int bg_dark = 2131034148;
        public static int bg_light_dark = 2131034150;
        public static int black = 2131034151;
        public static int brown = 2131034162;
        public static int colorAccent = 2131034178;
        public static int colorPrimary = 2131034179;
        public static int colorPrimaryDark = 2131034180;
        public static int dark_orange = 2131034207;
        public static int dull_white = 2131034250;
        public static int error_red = 2131034253;
        public static int gray_3 = 2131034269;
        public static int green = 2131034270;
        public static int green_v2 = 2131034271;
        public static int grey = 2131034272;
        public static int grey_dark = 2131034274;
        public static int light_black = 2131034277;
        public static int light_green = 2131034279;
        public static int light_grey = 2131034280;
        public static int red = 2131034955;
        public static int white = 2131034983;
        public static int yellow = 2131034986;
    }

    /**
     * The fields are typed int, so each carries only an identifier, not the text itself. Turning
     * one into displayable text needs a separate lookup keyed by this number.
     */
    public static final class string {
        private string() {
        }
        /**
         * The first read of string.app_name initializes this holder and runs all its initializers,
         * including the later ones, in declaration order. Until then none of them hold a value.
         */
        public static int app_name = 2131689521;
        public static int sdk_join_room = 2131690007;
        public static int sdk_play_with_friends = 2131690031;
        public static int sdk_waiting = 2131690051;
        public static int sdk_facebook_friends = 2131689996;
        public static int sdk_game_friends = 2131689998;
        public static int sdk_recent_players = 2131690038;

        public static int sdk_search_new_friend = 2131690044;
        public static int sdk_share_text = 2131690049;

        public static int sdk_you_text = 2131690058;
        public static int sdk_invite_new_friend = 2131690004;
        public static int sdk_search_players = 2131690045;
        public static int sdk_min_length_error = 2131690022;
        public static int sdk_connecting_text = 2131689983;
        public static int sdk_edit_profile = 2131689989;
        public static int sdk_player_name = 2131690033;
        public static int sdk_game_draw = 2131689997;
        public static int sdk_game_lost = 2131689999;
        public static int sdk_game_won = 2131690000;
        public static int sdk_play = 2131690030;
        public static int sdk_remove = 2131690039;
        public static int who_will_take_first_turn = 2131690120;
        public static int sdk_auto_pick = 2131689982;
        public static int sdk_you = 2131690054;
        public static int sdk_vs = 2131690050;
        public static int sdk_joined_text = 2131690012;
        public static int sdk_online_mode = 2131690027;
        public static int not_available = 2131689888;
        public static int sdk_next = 2131690024;
        public static int player_already_exist = 2131689924;
        public static int sdk_not_enough_players = 2131690026;
        public static int can_change_device = 2131689568;
        public static int chat_hello = 2131689578;
        public static int chat_bye = 2131689574;
        public static int chat_good_luck = 2131689577;
        public static int chat_congrats = 2131689575;
        public static int chat_oops = 2131689580;
        public static int chat_rematch = 2131689581;
        public static int chat_you_won = 2131689585;
        public static int chat_thank_you = 2131689583;
        public static int chat_faster_please = 2131689576;
        public static int chat_so_close = 2131689582;
        public static int chat_nice_move = 2131689579;
        public static int chat_well_played = 2131689584;
        public static int cancel = 2131689570;
        public static int selrivio_desc = 2131689515;
        public static int checkers_desc = 2131689586;
        public static int chess_desc = 2131689589;
        public static int dominoes_desc = 2131689651;
        public static int fourinarow_desc = 2131689693;
        public static int mancala_desc = 2131689761;
        public static int no_invitations_yet = 2131689880;
        public static int no_invitations_yet_rematch = 2131689881;
        public static int choose_profile_image = 2131689596;
        public static int profile_updated = 2131689950;
        public static int sdk_create_room = 2131689985;
        public static int sdk_create_room_desc = 2131689987;
        public static int sdk_lost_by = 2131690015;
        public static int sdk_won_by = 2131690053;
        public static int sdk_accept = 2131689980;
        public static int sdk_decline = 2131689988;

        public static int sdk_you_left = 2131690056;
        public static int sdk_opponent_left = 2131690029;
        public static int sdk_oppnent_blocked = 2131690028;
        public static int sdk_you_blocked = 2131690055;
        public static int sdk_share_room = 2131690047;
        public static int sdk_share_room_rematch = 2131690048;
        public static int sdk_join_room_code = 2131690010;
        public static int sdk_join_room_code_v2 = 2131690011;
        public static int private_room_heading = 2131689948;
        public static int private_room_heading_with_room_code = 2131689949;

        public static int sdk_whatsapp_not_installed = 2131690052;
        public static int sdk_search = 2131690042;
        public static int sdk_search_error = 2131690043;
        public static int sdk_add_to_friends = 2131689981;
        public static int sdk_my_friends = 2131690023;
        public static int opponent_sdk_version_not_supported_prefix = 2131689910;
        public static int sdk_invitations = 2131690003;
        public static int sdk_no_saved_games = 2131690025;
        public static int sdk_connection_lost = 2131689984;
        public static int no_internet_message = 2131689879;
        public static int sdk_score_heading = 2131690041;
        public static int sdk_rank_heading = 2131690036;
        public static int sdk_score = 2131690040;
        public static int sdk_rank_text = 2131690037;
        public static int sdk_macth_result_score = 2131690016;
        public static int error_while_processing = 2131689666;
        public static int online_game_results = 2131689901;
        public static int sdk_match_history_points = 2131690018;
        public static int sdk_match_history_draw = 2131690017;
        public static int sdk_match_result_date = 2131690020;
        public static int sdk_match_result_result = 2131690021;
        public static int sdk_match_hostory_won = 2131690019;
        public static int sdk_elo = 2131689990;
        /**
         * sdk_elo_Score and sdk_elo_score_heading are distinct fields, because Java identifiers
         * are case-sensitive. They hold different numbers: 2131689991 and 2131689992.
         */
        public static int sdk_elo_Score = 2131689991;
        public static int sdk_points = 2131690034;
        public static int sdk_create_room_action = 2131689986;
        public static int sdk_join_room_action = 2131690008;
        public static int sdk_enter_room_id_to_join = 2131689994;
        public static int sdk_enter_room_id_to_join_hint = 2131689995;
        public static int sdk_enter_player_id = 2131689993;
        public static int sdk_join_room_action_1 = 2131690009;
        public static int your_player_id = 2131690128;
        public static int sdk_invitation_expired = 2131690002;
        public static int sdk_invitation_declined = 2131690001;
        public static int zero_score = 2131690129;
        public static int tictactoe_desc = 2131690086;
        public static int fourinarow_notification = 2131689694;
        public static int sdk_you_lost = 2131690057;
        public static int tictactoe_notification = 2131690087;
        public static int fourinarow_online_text = 2131689695;
        public static int checkers_notification = 2131689587;
        public static int dominoes_notification = 2131689652;
        public static int chess_notification = 2131689594;
        public static int mancala_notification = 2131689762;
        public static int selrivio_notification = 2131689516;
        public static int tictactoe_online_text = 2131690088;
        public static int checkers_online_text = 2131689588;
        public static int dominoes_online_text = 2131689653;
        public static int chess_online_text = 2131689595;
        public static int mancala_online_text = 2131689763;
        public static int selrivio_online_text = 2131689517;
        public static int leaderboard_monthly = 2131689726;
        public static int leaderboard_weekly = 2131689727;
        public static int leaderboard_lifetime = 2131689725;
        public static int leaderboard_elo = 2131689724;
        public static int select = 2131690064;
        public static int tigerandgoats_notification = 2131690090;
        public static int sdk_player_2 = 2131690032;
        public static int save = 2131689975;
        public static int login_with_google_fb_to_continue = 2131689739;
        public static int login_with_google_to_continue = 2131689741;
        public static int login_with_google_to_add_friends = 2131689740;
        public static int chess_draw_50 = 2131689590;
        public static int chess_draw_stalemate = 2131689593;
        public static int chess_draw_rep = 2131689592;
        public static int chess_draw_no_mate = 2131689591;
        public static int top_leaders = 2131690093;
        public static int press_back_again_to_exit = 2131689947;

        public static int sdk_join_invite_code = 2131690005;
        public static int sdk_join_invite_code_v2 = 2131690006;

        public static int mauth_login_error = 2131689789;

        public static int play_as_guest = 2131689921;

        public static int sixteenbead_desc = 2131690077;
        public static int bead12_online_note = 2131689530;
        public static int bead12_desc = 2131689528;
        public static int sixteenbead_12_online_text = 2131690076;
        public static int sixteenbead_online_note = 2131690079;

        public static int bead12_16_online_text = 2131689527;
        public static int bead12_online_text = 2131689531;

        public static int sixteenbead_notification = 2131690078;
        public static int bead12_notification = 2131689529;

        public static int threemenmorris_desc = 2131690083;
        public static int threemenmorris_notification = 2131690084;

        public static int tigerandgoats_desc = 2131690089;
        public static int tigerandgoats_online_text = 2131690091;

        public static int threemenmorris_online_text = 2131690085;

        public static int default_notification_channel_name = 2131689647;
        public static int no_facebook_friends = 2131689877;
        public static int no_game_friends = 2131689878;
        public static int no_recent_players = 2131689886;
        public static int player_name = 2131689926;
        public static int sdk_elo_score_heading = 2131689992;
        public static int sdk_login_failed = 2131690013;
        public static int sdk_login_now = 2131690014;
        public static int sdk_random = 2131690035;
        public static int sdk_searching = 2131690046;
        public static int sixteenbead_online_text = 2131690080;
    }

    /**
     * This holder groups the style identifiers. Like the others, it is final with a private
     * constructor and exposes only mutable static ints.
     */
    public static final class style {
        private style() {
        }

        /**
         * An underscore is allowed in a Java field name, so Theme_Transparent is read and assigned
         * like any other field here.
         */
        public static int Theme_Transparent = 2131755657;
        public static int AppTheme = 2131755021;

        public static int SearchStyle = 2131755357;

        public static int ProfileEditStyle = 2131755339;
    }

    /**
     * The numbers in these names, as in padding_16 or text_14, are part of the identifier only.
     * Each field holds a resource identifier, such as 2131100753 for padding_16, and no size is
     * stored or derived in this class.
     */
    public static final class dimen {
        private dimen() {
        }

        /**
         * A name-to-value match is not checked anywhere in this code. Assigning a different int to
         * line_2 is accepted without validation, including 0 or a negative number.
         */
        public static int line_2 = 2131100096;
        public static int line_3 = 2131100097;
        public static int line_4 = 2131100098;
        public static int elevation_4 = 2131099894;

        public static int padding_1 = 2131100749;
        public static int padding_2 = 2131100754;
        public static int padding_3 = 2131100758;
        public static int padding_4 = 2131100761;
        public static int padding_5 = 2131100765;
        public static int padding_6 = 2131100768;
        public static int padding_8 = 2131100772;
        public static int padding_10 = 2131100750;
        public static int padding_12 = 2131100751;
        public static int padding_14 = 2131100752;
        public static int padding_16 = 2131100753;
        public static int padding_20 = 2131100755;
        public static int padding_28 = 2131100757;

        public static int radius_2 = 2131100820;
        public static int radius_3 = 2131100822;
        public static int popup_width_140 = 2131100811;

        public static int padding_44 = 2131100763;
        public static int padding_24 = 2131100756;

        public static int banner_ad_height = 2131099730;
        public static int border_01 = 2131099764;
        public static int border_02 = 2131099765;
        public static int border_03 = 2131099766;
        public static int border_05 = 2131099767;
        public static int border_1 = 2131099768;
        public static int border_105 = 2131099769;
        public static int border_2 = 2131099770;
        public static int border_3 = 2131099771;
        public static int btn_height_100 = 2131099774;
        public static int btn_height_30 = 2131099775;
        public static int btn_height_36 = 2131099776;
        public static int btn_height_38 = 2131099777;
        public static int btn_height_40 = 2131099778;
        public static int btn_height_50 = 2131099779;
        public static int btn_height_55 = 2131099780;
        public static int btn_height_60 = 2131099781;
        public static int btn_width_100 = 2131099782;
        public static int btn_width_120 = 2131099783;
        public static int btn_width_125 = 2131099784;
        public static int btn_width_140 = 2131099785;
        public static int btn_width_150 = 2131099786;
        public static int btn_width_160 = 2131099787;
        public static int btn_width_180 = 2131099788;
        public static int btn_width_200 = 2131099789;
        public static int btn_width_220 = 2131099790;
        public static int btn_width_50 = 2131099791;
        public static int btn_width_60 = 2131099792;
        public static int btn_width_80 = 2131099793;
        public static int icon_100 = 2131100009;
        public static int icon_110 = 2131100010;
        public static int icon_12 = 2131100011;
        public static int icon_120 = 2131100012;
        public static int icon_140 = 2131100013;
        public static int icon_16 = 2131100014;
        public static int icon_160 = 2131100015;
        public static int icon_18 = 2131100016;
        public static int icon_180 = 2131100017;
        public static int icon_20 = 2131100018;
        public static int icon_200 = 2131100019;
        public static int icon_21 = 2131100020;
        public static int icon_22 = 2131100021;
        public static int icon_220 = 2131100022;
        public static int icon_23 = 2131100023;
        public static int icon_24 = 2131100024;
        public static int icon_25 = 2131100025;
        public static int icon_26 = 2131100026;
        public static int icon_27 = 2131100027;
        public static int icon_28 = 2131100028;
        public static int icon_280 = 2131100029;
        public static int icon_300 = 2131100030;
        public static int icon_32 = 2131100031;
        public static int icon_35 = 2131100032;
        public static int icon_36 = 2131100033;
        public static int icon_40 = 2131100034;
        public static int icon_44 = 2131100035;
        public static int icon_45 = 2131100036;
        public static int icon_48 = 2131100037;
        public static int icon_52 = 2131100038;
        public static int icon_56 = 2131100039;
        public static int icon_60 = 2131100040;
        public static int icon_65 = 2131100041;
        public static int icon_70 = 2131100042;
        public static int icon_75 = 2131100043;
        public static int icon_90 = 2131100044;
        public static int icon_95 = 2131100045;
        public static int padding_05 = 2131100748;
        public static int padding_32 = 2131100759;
        public static int padding_36 = 2131100760;
        public static int padding_40 = 2131100762;
        public static int padding_48 = 2131100764;
        public static int padding_52 = 2131100766;
        public static int padding_56 = 2131100767;
        public static int padding_60 = 2131100769;
        public static int padding_76 = 2131100770;
        public static int padding_78 = 2131100771;
        public static int padding_82 = 2131100773;
        public static int padding_84 = 2131100774;
        public static int popup_height_105 = 2131100783;
        public static int popup_height_125 = 2131100784;
        public static int popup_height_130 = 2131100785;
        public static int popup_height_250 = 2131100786;
        public static int popup_height_360 = 2131100787;
        public static int popup_height_50 = 2131100788;
        public static int popup_height_80 = 2131100789;
        public static int radius_10 = 2131100818;
        public static int radius_12 = 2131100819;
        public static int radius_20 = 2131100821;
        public static int radius_4 = 2131100823;
        public static int radius_6 = 2131100824;
        public static int radius_7 = 2131100825;
        public static int radius_8 = 2131100826;
        public static int text_10 = 2131100876;
        public static int text_11 = 2131100877;
        public static int text_12 = 2131100878;
        public static int text_13 = 2131100879;
        public static int text_14 = 2131100880;
        public static int text_15 = 2131100881;
        public static int text_16 = 2131100882;
        public static int text_17 = 2131100883;
        public static int text_18 = 2131100884;
        public static int text_20 = 2131100885;
        public static int text_22 = 2131100886;
        public static int text_24 = 2131100887;
        public static int text_28 = 2131100888;
        public static int text_8 = 2131100889;
        public static int text_9 = 2131100890;
    }

    /**
     * This is the last and smallest holder. It follows the same pattern: a final static nested
     * class, a private constructor, and public static int fields that are not final.
     */
    public static final class xml {
        private xml() {
        }

        /**
         * Reading xml.invitation_scene initializes only the xml holder. Code that reads only this
         * holder never runs the initializers of the other holders.
         */
        public static int invitation_scene = 2131886083;
        public static int leaders_scene = 2131886084;
    }
}
