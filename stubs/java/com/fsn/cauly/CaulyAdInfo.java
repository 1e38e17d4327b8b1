// Stand-in for the Cauly SDK (not served here); it never has an ad.
package com.fsn.cauly;

public class CaulyAdInfo {
}
