/*
 * Supplies user-interface strings and timestamp formatters for one of three languages, chosen by
 * an index at construction: 0 English, 1 Chinese, 2 German. The constructor fills a 500-row table
 * in which column 0 holds the English key and columns 1 and 2 hold its translations. translate
 * then scans that table from the top for an exact match on the English key. The two format getters
 * pick a locale from the same index, and each uses one fixed numeric pattern. Only the constructor
 * assigns the language, so another language needs a new instance.
 */
package dalvaRex;

import java.text.SimpleDateFormat;
import java.util.Locale;

class LocalizedText {
	// 0 = English, 1 = Chinese, 2 = German (column of the table)
	private int language = 0;
	/**
	 * Exclusive upper bound that translate checks the language against. Every row built by
	 * initTable has exactly three entries, so raising this without widening those rows would let
	 * translate index past the end of a row.
	 */
	int languageCount = 3;
	/**
	 * Capacity of the table. initTable fills rows 0 to 196, and the rows after that keep their
	 * null keys, which is what ends a translate scan.
	 */
	int rowCount = 500;
	/**
	 * Java runs field initializers in textual order, so this must stay below the two counts. Above
	 * them it would see both as 0 and become an empty array. Each of the 500 rows starts as a
	 * three-element array of nulls.
	 */
	String [][] table = new String[rowCount][languageCount];
    
	/**
	 * The table is filled eagerly here, so each instance holds its own full set of 197 rows before
	 * any lookup.
	 */
	public LocalizedText(int language) {
		this.language = language;
		initTable();
	}

	/**
	 * Each call builds a new formatter, so callers never share one formatter's mutable parse and
	 * format state. The pattern is a four-digit year, two-digit month and day, a literal T, and
	 * 24-hour hours and minutes.
	 */
	SimpleDateFormat getMinuteFormat() {
		SimpleDateFormat ans = null;
		if(language == 0) {
			// The English branch passes no locale, so it uses the JVM default locale and behaves
			// exactly like the fallback branch.
			ans = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		}else if(language == 1) {
			// All branches share the same all-numeric pattern; only the locale argument differs.
			ans = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.CHINESE);		
		}else if(language == 2) {
			ans = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.GERMAN);	
		}else {
			// Reached for any language index other than 0, 1 or 2.
			ans = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		}
		return ans;		
	}

	/**
	 * Same structure and locale choice as getMinuteFormat, with seconds and three-digit
	 * milliseconds added, so 14:05:09.042 renders as a time part of T14:05:09.042.
	 */
	SimpleDateFormat getMillisecondFormat() {
		SimpleDateFormat ans = null;
		if(language == 0) {
			ans = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		}else if(language == 1) {
			ans = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.CHINESE);		
		}else if(language == 2) {
			ans = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.GERMAN);	
		}else {
			ans = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		}
		return ans;		
	}
	
	// Returns the translation of s for the current language, or s itself if there is none.
	public  String translate(String s) {
		// Starting from s means language 0, unknown keys and rows without a translation all return
		// the caller's text unchanged.
		String ans = s;
		
		// Language 0 is skipped because column 0 is the key itself. Negative or too-large indexes
		// skip the lookup instead of reading outside a row.
		if(language > 0  && language < languageCount) {
			for(int i=0; i<rowCount; i++) {
				// Rows are filled contiguously from 0, so the first null key (row 197) marks the
				// end of the data. An unknown key therefore costs 197 comparisons, and any gap
				// left in initTable would hide every row after it.
				if(table[i][0] == null) {
					break;
				}else {
					// Matching is exact: case-sensitive, with spaces counted. "Gain setting:"
					// finds row 156 and "Gain setting: " finds row 3. A null s never equals a key,
					// so the scan runs to row 197 and returns null.
					if( table[i][0].equals(s) ) {
						// initTable writes no null cells, but some cells are empty strings, for
						// example row 60, so " " translates to an empty string in Chinese.
						// Example: with language 2, "Frequency" matches row 1 and returns
						// "Frequenz".
						if(table[i][language] != null)ans = table[i][language];
						// Stopping at the first match means that when a key appears in several
						// rows, only the earliest row's translation is ever returned. "Right"
						// matches row 71, so row 180 is never used; "Contrast" resolves at row 91,
						// never at row 95.
						break;
					}
				}
			}
		}
		return ans;
	}

	/**
	 * Each statement replaces a preallocated null row with a new three-element array ordered
	 * English, Chinese, German. New rows must continue the sequence without gaps and stay below
	 * index 500. An index of 500 or more throws ArrayIndexOutOfBoundsException during
	 * construction.
	 */
	void initTable() {
		// Both translations keep the English word in front, so this label reads as "Language"
		// whichever language is active.
		table[0] = new String [] {"Language", "Language 语言", "Language Sprache"};
		table[1] = new String [] {"Frequency", "频率", "Frequenz"};
		// Keys with padding only match callers that pass the same leading and trailing spaces; "
		// Time " and "Time" are different keys.
		table[2] = new String [] {" Time ", " 时间 ", " Zeit "};
		table[3] = new String [] {"Gain setting: ", "增益设置： ", "Verstärkungseinstellung: "};
		table[4] = new String [] {"dB", "分贝", "db"};
		table[5] = new String [] {" Min ", "最低限度", " Min "};
		table[6] = new String [] {" Max ", "最大", " Max "};
		table[7] = new String [] {"Sec.", "秒", "Sek."};
		// The padding inside the key is part of it; the translations keep a similar width.
		table[8] = new String [] {"    OK    ", "  好 OK   ", "    OK    "};
		table[9] = new String [] {"  Cancel  ", " 取消 ×   ", "Stornieren"};
		table[10] = new String [] {"Help", "帮帮我", "Hilfe"};
		table[11] = new String [] {"version", "版", "Ausführung"};
		table[12] = new String [] {"May 12, 2018", "2018年5月12日", "12. Mai 2018"};
		table[13] = new String [] {"No USB connection to array", "没有USB连接到阵列", "Keine USB-Verbindung zum Array"};
		table[14] = new String [] {"SIG array connection software not installed", "SIG阵列连接软件未安装", "SIG-Array-Verbindungssoftware nicht installiert"};
		table[15] = new String [] {"Magnification_of dialog windows", "对话窗口的放大", "Vergrößerung von Dialogfenstern"};
		table[16] = new String [] {"License Key", "注册码", "Lizenzschlüssel"};
		table[17] = new String [] {"Data source", "数据源", "Datenquelle"};
		table[18] = new String [] {"Connected array", "连接阵列", "Verbundenes Array"};
		table[19] = new String [] {"File", "文件", "Datei"};
		table[20] = new String [] {"Frames per second (suggest 9.8 for acquisition, max 98 from file)", "每秒帧数（建议采集9.8，文件最多98）", "Frames pro Sekunde (vorschlagen 9,8 für die Erfassung, max 98 aus der Datei)"};
		table[21] = new String [] {"Transform length (power of 2; suggest 1024)", "变换长度（2的幂;建议1024）", "Transform Länge (Potenz von 2; vorschlagen 1024)"};
		table[22] = new String [] {"Maximum spectrogram frequency (3-25)", "最大光谱图频率（3-25）", "Maximale Spektrogrammfrequenz (3-25)"};
		table[23] = new String [] {"kHz", "千赫", "kHz"};
		table[24] = new String [] {"Buffer time, seconds. (perhaps 30)", "缓冲时间，秒。 （也许30）", "Pufferzeit, Sekunden. (vielleicht 30)"};
		table[25] = new String [] {"Special function", "特殊功能", "Spezialfunktion"};
		table[26] = new String [] {"Show connection log (for troubleshooting only)", "显示连接日志（仅用于故障排除）", "Verbindungsprotokoll anzeigen (nur zur Fehlerbehebung)"};
		table[27] = new String [] {"Settings", "设置", "die Einstellungen"};
		table[28] = new String [] {"Camera", "相机", "Kamera"};
		table[29] = new String [] {"Air Props", "空气特性", "Luft"};
		table[30] = new String [] {"Pause", "暂停", "Pause"};
		table[31] = new String [] {"Play buffer", "播放缓冲区", "Puffer spiel"};
		table[32] = new String [] {"Resume", "恢复", "Fortsetzung"};
		table[33] = new String [] {"Log .bin data", "记载.bin数据", "Log .bin Daten"};
		table[34] = new String [] {"Auto Scale", "自动缩放", "Auto Skalierung"};
		// A lookup always uses column 0; the other columns are only ever returned as results and
		// never matched against.
		table[35] = new String [] {"OptiNav BF", "SonoVista BF", "SonoVista SF"};
		table[36] = new String [] {"Partition Mode", "分", "aufteilen"};
		table[37] = new String [] {"Inhibit Mode", "抑制模式", "Sperrmodus"};
		table[38] = new String [] {"wait for BF", "等待BF", "warte auf SF"};
		table[39] = new String [] {"mute", "静音", "stumm"};
		table[40] = new String [] {"Limit to ROI", "感兴趣的地区", "Region von Interesse"};
		table[41] = new String [] {"fSweep", "频扫频", "Fr. durchlauf"};
		table[42] = new String [] {"set BKG", "设置背景", "Hintergrund"};
		table[43] = new String [] {"BKG", "背景", "HG"};
		table[44] = new String [] {"Inhibit ROIs", "抑制区域", "Hemmen Regionen"};
		table[45] = new String [] {"Partition ROIs", "分区区域", "Partitionen Regionen"};
		table[46] = new String [] {"Rec BF", "建议显示", "Empf. SF"};
		table[47] = new String [] {"Save", "保存", "Speichern"};
		// Rows 116 and 117 share the same key, so the lookup always stops at 116.
		table[48] = new String [] {" .mp4", ".MP4", " .mp4"};
		table[49] = new String [] {" .tif", ".TIF", " .tif"};
		table[50] = new String [] {"m", "米", "m"};
		table[51] = new String [] {"low", "低", "klein"};
		table[52] = new String [] {"normal", "正常", "normal"};
		table[53] = new String [] {"high", "高", "hoch"};
		// Same English key as row 86, so the lookup returns row 86's translations and never
		// reaches this row.
		table[54] = new String [] {"very high", "很高", "sehr hoch"};
		table[55] = new String [] {"Resolution", "辨率", "Auflösung"};
		table[56] = new String [] {"RPM", "转", "U/min"};
		table[57] = new String [] {"Tachometer", "转速表", "Geschw. M"};
		table[58] = new String [] {"Error", "错误", "Error"};
		table[59] = new String [] {"Input", "输入", "Zufuhr"};
		// Same key as row 60; like row 60, its Chinese cell is an empty string.
		table[60] = new String [] {" ", "", " "};
		table[61] = new String [] {"data file (will browse if  not found)", "数据文件（如果找不到则会浏览）", "Datendatei (wird gesucht, wenn nicht gefunden)"};
		table[62] = new String [] {"Skip seconds", "跳过秒", "Sekunden überspringen"};
		table[63] = new String [] {"Microphone for spectrum and sound (1-40)", "用于频谱和声音的麦克风（1-40）", "Mikrofon für Spektrum und Ton (1-40)"};
		table[64] = new String [] {"Slow motion playback factor (>= 1; 1 for normal speed)", "慢动作播放因子（对于正常速度，> = 1; 1）", "Zeitlupen-Wiedergabefaktor (> = 1; 1 für normale Geschwindigkeit)"};
		table[65] = new String [] {"Dynamic range for Auto Scale", "自动缩放的动态范围", "Dynamikbereich für die automatische Skalierung"};
		table[66] = new String [] {" ", "", " "};
		table[67] = new String [] {"Settings...", "设置...", "Die Einstellungen..."};
		table[68] = new String [] {"Magnification of Display", "显示的放大倍数", "Vergrößerung der Anzeige"};
		table[69] = new String [] {"Upper frequency of spectrum", "频谱的上限频率", "Obere Frequenz des Spektrums"};
		table[70] = new String [] {"Legend option", "图例选项", "Beschriftung Beschriftung"};
		table[71] = new String [] {"Right", "对", "Rechts"};
		table[72] = new String [] {"Left", "左", "Links"};
		table[73] = new String [] {"None", "无", "Keine"};
		table[74] = new String [] {"Red Hot", "炽热", "Rot heiß"};
		table[75] = new String [] {"Rainbow", "彩虹", "Regenbogen"};
		table[76] = new String [] {"Fire", "炉", "Ofen"};
		table[77] = new String [] {"Grays", "格雷斯", "Graue"};
		table[78] = new String [] {"Ice", "冰", "Eis"};
		table[79] = new String [] {"Spectrum", "光谱", "Spektrum"};
		table[80] = new String [] {"Red", "丹", "rot"};
		table[81] = new String [] {"Green", "绿", "Grün"};
		table[82] = new String [] {"Blue", "蓝", "blau"};
		table[83] = new String [] {"Cyan", "青色", "Cyan"};
		table[84] = new String [] {"Magenta", "品红", "Magenta"};
		table[85] = new String [] {"Yellow", "黄色", "Gelb"};
		table[86] = new String [] {"Beamforming bandwidth or Engine Order", "波束形成带宽或引擎顺序）", "Beamforming-Bandbreite oder Engine-Reihenfolge"};
		// "Partition ROIs" and "Inhibit ROIs" already appear at rows 45 and 44, which win the scan
		// over this row and the next.
		table[87] = new String [] {"Narrowband (", "窄带（", "Schmalband ("};
		table[88] = new String [] {" Hz)", "赫兹）", "Hz)"};
		// Differs from row 3 only by the missing trailing space, so the two keys are looked up
		// independently.
		table[89] = new String [] {"Octave Band", "八度带", "Oktavband"};
		table[90] = new String [] {"Engine Order", "发动机订单", "Motorbestellung"};
		table[91] = new String [] {"Contrast", "对比", "Kontrast"};
		table[92] = new String [] {"Normal (usually best)", "正常（通常最好）", "Normal (normalerweise am besten)"};
		table[93] = new String [] {"Extra (try harder to separate sources)", "额外（尽量分离源代码）", "Extra (versuche die Quellen zu trennen)"};
		table[94] = new String [] {"Lots (maxium effort)", "很多（最大努力）", "Lose (maximale Anstrengung)"};
		table[95] = new String [] {"Contrast", "对比", "Kontrast"};
		table[96] = new String [] {"Right click effect", "右键单击效果", "Rechtsklick-Effekt"};
		table[97] = new String [] {"Save Display image as .png", "保存显示图像为.png", "Speichern Sie das angezeigte Bild als .png"};
		table[98] = new String [] {"Folder for binary Log data and PNG images", "二进制日志数据和PNG图像的文件夹", "Ordner für binäre Protokolldaten und PNG-Bilder"};
		table[99] = new String [] {"Maximum duration of binary Log data file", "二进制日志数据文件的最长时间", "Maximale Dauer der binären Log-Datendatei"};
		table[100] = new String [] {"MPEG4 video with sound", "带有声音的MPEG4视频", "MPEG4-Video mit Ton"};
		table[101] = new String [] {"TIFF stack (high quality, no sound)", "TIFF堆叠（高品质，无声音）", "TIFF-Stapel (hohe Qualität, kein Ton)"};
		table[102] = new String [] {"MPEG4 video with no sound", "没有声音的MPEG4视频", "MPEG4-Video ohne Ton"};
		// Repeats row 169's key, so row 169 answers every "Temperature" lookup.
		table[103] = new String [] {"Format for recordered stack output", "记录的堆栈输出的格式", "Format für die aufgezeichnete Stapelausgabe"};
		table[104] = new String [] {"Active focusing", "主动对焦", "Aktive Fokussierung"};
		table[105] = new String [] {"Tabulate peaks", "制表峰", "Tabulate Spitzen"};
		table[106] = new String [] {"Show date", "显示日期", "Datum anzeigen"};
		table[107] = new String [] {"Show time", "显示时间", "Zeit anzeigen"};
		table[108] = new String [] {"Show peak level", "显示峰值水平", "Zeige Höchstlevel"};
		table[109] = new String [] {"A-weighting", "A加权", "A-Gewichtung"};
		table[110] = new String [] {"Color scale", "色阶", "Farbskala"};
		// "Left" already resolves at row 72, so this row's translations are never returned.
		table[111] = new String [] {"Start/stop binary recording", "开始/停止二进制记录", "Startet / stoppt die binäre Aufzeichnung"};
		table[112] = new String [] {"Low (see weak sources more easily)", "低（更容易看到弱点）", "Niedrig (siehe schwache Quellen leichter)"};
		table[113] = new String [] {"Stp rc", "停止录制", "Halt Afz."};
		table[114] = new String [] {"Frequency Sweep...", "频率扫描...", "Frequenzdurchlauf ..."};
		table[115] = new String [] {"Start Frequency", "开始频率", "Startfrequenz"};
		table[116] = new String [] {"Stop Frequency", "停止频率", "Frequenz stoppen"};
		table[117] = new String [] {"Stop Frequency", "停止频率", "Frequenz stoppen"};
		table[118] = new String [] {"Decay time (0.01-10)", "衰减时间（0.01-10）", "Verfallszeit (0,01-10)"};
		table[119] = new String [] {"Single Microphone for reference (1-40)", "单麦克风供参考（1-40）", "Einzelnes Mikrofon als Referenz (1-40)"};
		table[120] = new String [] {"Number of time frames", "时间帧数", "Anzahl der Zeitrahmen"};
		table[121] = new String [] {"Beamforming bandwidth or Engine Order", "波束形成带宽或引擎顺序", "Beamforming-Bandbreite oder Engine-Reihenfolge"};
		table[122] = new String [] {"Reset peak table", "重置峰值表", "Peaktabelle zurücksetzen"};
		table[123] = new String [] {"Spectral plots are skipped if none of the following are selected.", "如果未选择以下任何一项，则会跳过谱图。", "Spektraldiagramme werden übersprungen, wenn keines der folgenden Elemente ausgewählt ist."};
		table[124] = new String [] {"Plot Single Microphone", "绘制单个麦克风。", "Einzelmikrofon plotten."};
		table[125] = new String [] {"Plot Peak", "剧情高峰", "Plotspitze"};
		table[126] = new String [] {"Plot Filtered Values", "绘制过滤值", "Gefilterte Werte plotten"};
		table[127] = new String [] {"Failed to open binary log file for input.", "无法打开二进制日志文件以进行输入。", "Fehler beim Öffnen der Binärprotokolldatei für die Eingabe."};
		table[128] = new String [] {"Error reading input file: ", "读取输入文件时出错：", "Fehler beim Lesen der Eingabedatei:"};
		// Last filled row. Row 197 still has its null key, which is where every translate scan
		// ends.
		table[129] = new String [] {"Please select a binary (.bin) log file created by ", "请选择由。创建的二进制（.bin）日志文件", "Bitte wählen Sie eine binäre Protokolldatei (.bin), die von erstellt wurde"};
		table[130] = new String [] {"Time_s", "时间", "Zeit"};
		table[131] = new String [] {"Freq", "频率", "Freq"};
		table[132] = new String [] {"Peak list", "高峰清单", "Peak-Liste"};
		table[133] = new String [] {"Peak", "高峰清单", "Haupt"};
		table[134] = new String [] {"Integral", "积分", "Integral"};
		table[135] = new String [] {"Metric", "韵律学", "metrisch"};
		table[136] = new String [] {"Single Mic dB", "单麦克dB", "Einzelnes Mic dB"};
		table[137] = new String [] {"Partition Results", "分区结果", "Partitionsergebnisse"};
		table[138] = new String [] {"Theta", "θ", "θ"};
		table[139] = new String [] {"Phi", "φ", "φ"};
		table[140] = new String [] {"Date_Time", "约会时间", "Terminzeit"};
		table[141] = new String [] {"Frequency, Hz", "频率，Hz", "Frequenz, Hz"};
		table[142] = new String [] {"Add [t]", "添加[t]", "Hinzufügen [t]"};
		table[143] = new String [] {"Update", "更新", "Aktualisieren"};
		table[144] = new String [] {"Delete", "删除", "Löschen"};
		table[145] = new String [] {"Name/Color...", "名称/颜色...", "Name / Farbe ..."};
		table[146] = new String [] {"Deselect", "取消", "Abwählen"};
		table[147] = new String [] {"Open...", "打开...", "Öffnen..."};
		table[148] = new String [] {"Save...", "保存...", "Sparen..."};
		table[149] = new String [] {"Labels...", "标签...", "Etiketten ..."};
		table[150] = new String [] {"Grid...", "格...", "Gitter..."};
		table[151] = new String [] {"List", "名单", "Liste"};
		table[152] = new String [] {"Show All", "显示所有", "Zeige alles"};
		table[153] = new String [] {"Labels", "标签", "Etiketten"};
		table[154] = new String [] {"Partition ROIs", "分区投资回报率", "Partitions-ROIs"};
		table[155] = new String [] {"Inhibit ROIs", "抑制投资回报率", "Sperrt ROIs"};
		table[156] = new String [] {"Gain setting:", "增益设置：", "Verstärkungseinstellung:"};
		table[157] = new String [] {"The active image does not have a selection.", "活动图像没有选择。", "Das aktive Bild hat keine Auswahl."};
		table[158] = new String [] {"The ROI Manager is empty.", "ROI管理器是空的。", "Der ROI-Manager ist leer."};
		table[159] = new String [] {"Exactly one item in the list must be selected.", "必须选择列表中的一个项目。", "Genau ein Eintrag in der Liste muss ausgewählt sein."};
		table[160] = new String [] {"This ZIP archive does not appear to contain .roi files", "这个ZIP存档似乎不包含.roi文件", "Dieses ZIP-Archiv scheint keine .roi-Dateien zu enthalten"};
		table[161] = new String [] {"The selection list is empty.", "选择列表是空的。", "Die Auswahlliste ist leer."};
		table[162] = new String [] {"ROI Manager", "ROI经理", "ROI-Manager"};
		table[163] = new String [] {"Image width = ", "图像宽度=", "Bildbreite ="};
		table[164] = new String [] {", height = ", "，高度=", ", Höhe ="};
		table[165] = new String [] {" pixels", "像素", "Pixel"};
		table[166] = new String [] {"boxes vertically", "垂直放置", "Boxen vertikal"};
		table[167] = new String [] {"boxes horizontally", "水平地装箱", "Boxen horizontal"};
		table[168] = new String [] {"Air Properties...", "空气属性...", "Lufteigenschaften ..."};
		table[169] = new String [] {"Temperature", "温度", "Temperatur"};
		table[170] = new String [] {"Temperature", "温度", "Temperatur"};
		table[171] = new String [] {"Closed wind tunnel parameters.  Enter 0 values if not wind tunnel.:", "封闭的风洞参数。 如果不是风洞，输出0值。", "Geschlossene Windkanal-Parameter. Geben Sie 0 Werte ein, wenn nicht Windkanal:"};
		table[172] = new String [] {"Properties", "属性", "Eigenschaften"};
		table[173] = new String [] {"Stroke color:", "描边颜色：", "Strichfarbe:"};
		table[174] = new String [] {"Font size:", "字体大小：", "Schriftgröße:"};
		table[175] = new String [] {"Angle:", "角度：", "Winkel:"};
		table[176] = new String [] {"Justification:", "理由：", "Rechtfertigung:"};
		table[177] = new String [] {"Width:", "宽度：", "Breite:"};
		table[178] = new String [] {"Left", "剩下", "Links"};
		table[179] = new String [] {"Center", "中央", "Center"};
		table[180] = new String [] {"Right", "对", "Recht"};
		table[181] = new String [] {"Name:", "名称：", "Name:"};
		table[182] = new String [] {"Range:", "范围：", "Angebot:"};
		table[183] = new String [] {"Opacity", "不透明度", "Opazität"};
		table[184] = new String [] {"Binary data file", "二进制数据文件", "Binärdatendatei"};
		table[185] = new String [] {"Data file ", "数据文件", "Datendatei"};
		table[186] = new String [] {"Frequency for .bin trigger", ".bin触发器的频率", "Häufigkeit für .bin-Trigger"};
		table[187] = new String [] {"Threshold for .bin trigger", ".bin触发器的阈值", "Schwellenwert für .bin-Trigger"};
		table[188] = new String [] {"Frames after .bin trigger", ".bin触发后的帧", "Frames nach dem .bin-Trigger"};
		table[189] = new String [] {"Triggered .bin", "触发.bin", "Ausgelöst .bin"};
		table[190] = new String [] {"Control", "操纵", "Steuerung"};
		table[191] = new String [] {"Display", "显示", "Bildschirm"};
		table[192] = new String [] {"Spectrogram", "谱图", "Spektrogramm"};
		table[193] = new String [] {"Operating Mode...", "操作模式...", "Betriebsart..."};
		table[194] = new String [] {"Recording binary data", "记录二进制数据", "Binärdaten aufzeichnen"};
		table[195] = new String [] {"Recording triggered binary data", "记录触发的二进制数据", "Aufzeichnung ausgelöster Binärdaten"};
		table[196] = new String [] {"Binary recording trigger armed", "二进制录音触发器", "Binärer Aufzeichnungstrigger aktiviert"};
	}
}
