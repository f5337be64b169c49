package app.ids;

/**
 * Every field's name is its own value in hex after "res". For example, 0x7f09015e is 2130706432 +
 * 589824 + 350 = 2131296606, so a value edited without renaming its field breaks that match.
 */
public final class ResourceIdTable{
		/**
		 * Declaration order is not numeric order. Rows interleave four runs (0x15e, 0x1af, 0x200,
		 * 0x249, then 0x15f, 0x1b0, 0x201, 0x24a), so look values up by name and never by
		 * position.
		 */
		public static final int res7f09015e = 2131296606;
		public static final int res7f0901af = 2131296687;
		public static final int res7f090200 = 2131296768;
		public static final int res7f090249 = 2131296841;
		public static final int res7f09015f = 2131296607;
		public static final int res7f0901b0 = 2131296688;
		public static final int res7f090201 = 2131296769;
		public static final int res7f09024a = 2131296842;
		public static final int res7f090160 = 2131296608;
		public static final int res7f0901b1 = 2131296689;
		public static final int res7f090202 = 2131296770;
		public static final int res7f09024b = 2131296843;
		public static final int res7f090161 = 2131296609;
		public static final int res7f0901b2 = 2131296690;
		/**
		 * The run is not contiguous: it jumps from 0x202 to 0x204 (2131296770 to 2131296772).
		 * Never derive a value by adding one to a neighbour.
		 */
		public static final int res7f090204 = 2131296772;
		public static final int res7f09024c = 2131296844;
		public static final int res7f090164 = 2131296612;
		public static final int res7f0901b3 = 2131296691;
		public static final int res7f090205 = 2131296773;
		public static final int res7f09024d = 2131296845;
		public static final int res7f090165 = 2131296613;
		public static final int res7f0901b6 = 2131296694;
		public static final int res7f090207 = 2131296775;
		public static final int res7f09024e = 2131296846;
		public static final int res7f090166 = 2131296614;
		public static final int res7f0901b7 = 2131296695;
		public static final int res7f090208 = 2131296776;
		public static final int res7f09024f = 2131296847;
		public static final int res7f090167 = 2131296615;
		public static final int res7f0901b9 = 2131296697;
		public static final int res7f090209 = 2131296777;
		public static final int res7f090250 = 2131296848;
		public static final int res7f090169 = 2131296617;
		public static final int res7f0901ba = 2131296698;
		public static final int res7f09020a = 2131296778;
		public static final int res7f090251 = 2131296849;
		public static final int res7f09016a = 2131296618;
		public static final int res7f0901bb = 2131296699;
		public static final int res7f09020c = 2131296780;
		public static final int res7f090253 = 2131296851;
		public static final int res7f090170 = 2131296624;
		public static final int res7f0901bc = 2131296700;
		public static final int res7f09020d = 2131296781;
		public static final int res7f090254 = 2131296852;
		public static final int res7f090172 = 2131296626;
		public static final int res7f0901bd = 2131296701;
		public static final int res7f09020e = 2131296782;
		public static final int res7f090255 = 2131296853;
		public static final int res7f090173 = 2131296627;
		public static final int res7f0901bf = 2131296703;
		public static final int res7f09020f = 2131296783;
		public static final int res7f090256 = 2131296854;
		public static final int res7f090175 = 2131296629;
		public static final int res7f0901c3 = 2131296707;
		public static final int res7f090210 = 2131296784;
		public static final int res7f090257 = 2131296855;
		public static final int res7f090178 = 2131296632;
		public static final int res7f0901c4 = 2131296708;
		public static final int res7f090211 = 2131296785;
		public static final int res7f090258 = 2131296856;
		public static final int res7f09017d = 2131296637;
		public static final int res7f0901c5 = 2131296709;
		public static final int res7f090212 = 2131296786;
		public static final int res7f090259 = 2131296857;
		public static final int res7f09017e = 2131296638;
		public static final int res7f0901c7 = 2131296711;
		public static final int res7f090213 = 2131296787;
		public static final int res7f09025a = 2131296858;
		public static final int res7f09017f = 2131296639;
		public static final int res7f0901c8 = 2131296712;
		public static final int res7f090214 = 2131296788;
		public static final int res7f09025b = 2131296859;
		public static final int res7f090180 = 2131296640;
		public static final int res7f0901cb = 2131296715;
		public static final int res7f090215 = 2131296789;
		public static final int res7f09025c = 2131296860;
		public static final int res7f090182 = 2131296642;
		public static final int res7f0901cc = 2131296716;
		public static final int res7f090216 = 2131296790;
		public static final int res7f09025d = 2131296861;
		public static final int res7f090183 = 2131296643;
		public static final int res7f0901cd = 2131296717;
		public static final int res7f090217 = 2131296791;
		public static final int res7f090260 = 2131296864;
		public static final int res7f090184 = 2131296644;
		public static final int res7f0901ce = 2131296718;
		public static final int res7f090218 = 2131296792;
		public static final int res7f090261 = 2131296865;
		public static final int res7f090185 = 2131296645;
		public static final int res7f0901cf = 2131296719;
		public static final int res7f090219 = 2131296793;
		public static final int res7f090262 = 2131296866;
		public static final int res7f090186 = 2131296646;
		public static final int res7f0901d0 = 2131296720;
		public static final int res7f09021a = 2131296794;
		/**
		 * The fourth run jumps here from 0x262 to 0x26f (2131296866 to 2131296879), another gap of
		 * more than one.
		 */
		public static final int res7f09026f = 2131296879;
		public static final int res7f090187 = 2131296647;
		public static final int res7f0901d1 = 2131296721;
		public static final int res7f09021b = 2131296795;
		public static final int res7f090273 = 2131296883;
		public static final int res7f090188 = 2131296648;
		public static final int res7f0901dc = 2131296732;
		public static final int res7f09021e = 2131296798;
		public static final int res7f090274 = 2131296884;
		/**
		 * 0x097 and 0x0ec break the four-way interleave. They are the two lowest values in the
		 * table; 0x097 gives 2130706432 + 589824 + 151 = 2131296407.
		 */
		public static final int res7f090097 = 2131296407;
		public static final int res7f090189 = 2131296649;
		public static final int res7f0901df = 2131296735;
		public static final int res7f090221 = 2131296801;
		public static final int res7f09027a = 2131296890;
		public static final int res7f0900ec = 2131296492;
		public static final int res7f09018a = 2131296650;
		public static final int res7f0901e2 = 2131296738;
		public static final int res7f090222 = 2131296802;
		/**
		 * 0x32e is 814, so this is 2130706432 + 589824 + 814 = 2131297070, the largest value here.
		 * The next largest is 0x27a, 2131296890.
		 */
		public static final int res7f09032e = 2131297070;
		public static final int res7f090145 = 2131296581;
		public static final int res7f09018b = 2131296651;
		public static final int res7f0901e4 = 2131296740;
		public static final int res7f090223 = 2131296803;
		public static final int res7f090146 = 2131296582;
		public static final int res7f090195 = 2131296661;
		public static final int res7f0901e5 = 2131296741;
		public static final int res7f090224 = 2131296804;
		public static final int res7f090147 = 2131296583;
		public static final int res7f090197 = 2131296663;
		public static final int res7f0901e6 = 2131296742;
		public static final int res7f090225 = 2131296805;
		public static final int res7f090148 = 2131296584;
		public static final int res7f090198 = 2131296664;
		public static final int res7f0901e7 = 2131296743;
		public static final int res7f090226 = 2131296806;
		public static final int res7f090149 = 2131296585;
		public static final int res7f090199 = 2131296665;
		public static final int res7f0901e8 = 2131296744;
		public static final int res7f090227 = 2131296807;
		public static final int res7f09014a = 2131296586;
		public static final int res7f09019a = 2131296666;
		public static final int res7f0901ea = 2131296746;
		public static final int res7f090228 = 2131296808;
		public static final int res7f09014b = 2131296587;
		public static final int res7f09019b = 2131296667;
		public static final int res7f0901eb = 2131296747;
		public static final int res7f09022a = 2131296810;
		public static final int res7f09014c = 2131296588;
		public static final int res7f09019c = 2131296668;
		public static final int res7f0901ec = 2131296748;
		public static final int res7f09022b = 2131296811;
		public static final int res7f09014d = 2131296589;
		public static final int res7f09019d = 2131296669;
		public static final int res7f0901ed = 2131296749;
		public static final int res7f09022c = 2131296812;
		public static final int res7f09014e = 2131296590;
		public static final int res7f09019e = 2131296670;
		public static final int res7f0901ee = 2131296750;
		public static final int res7f09022d = 2131296813;
		public static final int res7f09014f = 2131296591;
		public static final int res7f09019f = 2131296671;
		public static final int res7f0901ef = 2131296751;
		public static final int res7f09022e = 2131296814;
		public static final int res7f090150 = 2131296592;
		public static final int res7f0901a0 = 2131296672;
		public static final int res7f0901f0 = 2131296752;
		public static final int res7f09022f = 2131296815;
		public static final int res7f090151 = 2131296593;
		public static final int res7f0901a1 = 2131296673;
		public static final int res7f0901f1 = 2131296753;
		public static final int res7f090231 = 2131296817;
		public static final int res7f090153 = 2131296595;
		public static final int res7f0901a2 = 2131296674;
		public static final int res7f0901f2 = 2131296754;
		public static final int res7f090232 = 2131296818;
		public static final int res7f090154 = 2131296596;
		public static final int res7f0901a3 = 2131296675;
		public static final int res7f0901f3 = 2131296755;
		public static final int res7f090233 = 2131296819;
		public static final int res7f090155 = 2131296597;
		public static final int res7f0901a5 = 2131296677;
		public static final int res7f0901f4 = 2131296756;
		public static final int res7f090234 = 2131296820;
		public static final int res7f090156 = 2131296598;
		public static final int res7f0901a7 = 2131296679;
		public static final int res7f0901f5 = 2131296757;
		public static final int res7f090237 = 2131296823;
		public static final int res7f090157 = 2131296599;
		public static final int res7f0901a8 = 2131296680;
		public static final int res7f0901f6 = 2131296758;
		public static final int res7f09023e = 2131296830;
		public static final int res7f090158 = 2131296600;
		public static final int res7f0901a9 = 2131296681;
		public static final int res7f0901f7 = 2131296759;
		public static final int res7f090240 = 2131296832;
		public static final int res7f090159 = 2131296601;
		public static final int res7f0901aa = 2131296682;
		public static final int res7f0901f8 = 2131296760;
		public static final int res7f090241 = 2131296833;
		public static final int res7f09015a = 2131296602;
		public static final int res7f0901ab = 2131296683;
		public static final int res7f0901f9 = 2131296761;
		public static final int res7f090244 = 2131296836;
		public static final int res7f09015b = 2131296603;
		public static final int res7f0901ac = 2131296684;
		public static final int res7f0901fd = 2131296765;
		public static final int res7f090245 = 2131296837;
		public static final int res7f09015c = 2131296604;
		public static final int res7f0901ad = 2131296685;
		public static final int res7f0901fe = 2131296766;
		public static final int res7f090246 = 2131296838;
		public static final int res7f09015d = 2131296605;
		public static final int res7f0901ae = 2131296686;
		public static final int res7f0901ff = 2131296767;
		public static final int res7f090248 = 2131296840;

		// liveness
		public static final int fragmentContainer = R.id.fragmentContainer;
		public static final int splashAnimation = R.id.splashAnimation;
		public static final int helpButton = R.id.helpButton;
		public static final int commonBackButton = R.id.commonBackButton;
		public static final int commonInformationTitle = R.id.commonInformationTitle;
		public static final int commonInformationDescription = R.id.commonInformationDescription;
		public static final int instructionDescriptionsTitle = R.id.instructionDescriptionsTitle;
		public static final int instructionCountdownText = R.id.instructionCountdownText;
		public static final int instructionRecyclerView = R.id.instructionRecyclerView;
		public static final int beginIdentificationButton = R.id.beginIdentificationButton;
		public static final int instructionVideoTextureView = R.id.instructionVideoTextureView;
		public static final int instructionPlaceholderImage = R.id.instructionPlaceholderImage;
		public static final int instructionProgressBar = R.id.instructionProgressBar;
		public static final int instructionTimerCard = R.id.instructionTimerCard;
		public static final int instructionContentLayout = R.id.instructionContentLayout;
		public static final int resultsTitle = R.id.resultsTitle;
		public static final int resultsDescription = R.id.resultsDescription;
		public static final int resultsImage = R.id.resultsImage;
		public static final int resultsContinueButton = R.id.resultsContinueButton;
		public static final int faceAuthenticationRetryTitle = R.id.faceAuthenticationRetryTitle;
		public static final int faceAuthenticationRetryDescription = R.id.faceAuthenticationRetryDescription;
		public static final int faceAuthenticationRetryButton = R.id.faceAuthenticationRetryButton;
		public static final int faceAuthActionImage = R.id.faceAuthActionImage;
	}
