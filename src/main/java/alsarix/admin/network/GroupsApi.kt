/*
 * Declares a Retrofit client for one group's ration endpoints, plus the DTOs that Gson turns into
 * and out of JSON bodies. All three calls share one path under the stable and group, with optimize
 * and recompute as subpaths. Both return quantities in kg of dry matter per head for each feed.
 */
package alsarix.admin.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

class GroupDto(val id: String)
class RationLockedEntryDto(val stableFeedId: String, val kgDryMatterPerHead: Double)
class RationOptimizationRequestDto(val candidateStableFeedIds: List<String>, val lockedEntries: List<RationLockedEntryDto>)
class RationRecomputeRequestDto(val editedEntries: List<RationLockedEntryDto>)
class RationOptimizationResultDto(val entries: List<RationLockedEntryDto>)
class CreateGroupRationRequestDto(val feedStableIds: List<String>)

private const val RATIONS = "stables/{stableId}/groups/{groupId}/rations"

interface GroupsApi {
    @POST(RATIONS)
    suspend fun createRation(@Path("stableId") stableId: String, @Path("groupId") groupId: String, @Body body: CreateGroupRationRequestDto)

    @POST("$RATIONS/optimize")
    suspend fun optimizeRation(@Path("stableId") stableId: String, @Path("groupId") groupId: String, @Body body: RationOptimizationRequestDto): RationOptimizationResultDto

    @POST("$RATIONS/recompute")
    suspend fun recomputeRation(@Path("stableId") stableId: String, @Path("groupId") groupId: String, @Body body: RationRecomputeRequestDto): RationOptimizationResultDto
}

/**
 * Gson maps fields by their Kotlin property names, so renaming a DTO property changes the JSON
 * sent. Retrofit rejects a base URL that does not end in a slash.
 */
fun createGroupsApi(baseUrl: String): GroupsApi = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(GroupsApi::class.java)
